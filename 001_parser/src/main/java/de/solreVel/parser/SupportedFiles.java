/*
 * Registry that finds Parser subclasses once, when the class loads, and picks a reader for a file
 * by asking each one whether it supports that file. Lookups walk the readers in the order
 * RTSI.find returned their names, and the first match wins.
 */
package de.solreVel.parser;

import de.solreVel.parser.utils.RTSI;

import java.io.File;
import java.util.ArrayList;

public class SupportedFiles {

     private static SupportedFiles instance = new SupportedFiles();

    ArrayList<Parser> types = new ArrayList<Parser>();

    private SupportedFiles() {
        ArrayList<String> classNames = RTSI.find(Parser.class.getName());
        for (int i = 0; i < classNames.size(); i++) {
            try {
                // Each name is loaded and created through its no-argument constructor; a class
                // that cannot be found, created or accessed is skipped without notice.
                Parser p = (Parser) (Class.forName(classNames.get(i)).newInstance());
                addParser(p);
            } catch (InstantiationException ex) {
            } catch (IllegalAccessException ex) {
            } catch (ClassNotFoundException ex) {
            }
        }
    }

    public static SupportedFiles getInstance() {
        return instance;
    }

    private void addParser(Parser p){
        types.add(p);
    }

    public boolean isSupported(File file){
        for (Parser p : types) {
            if(p.isSupported(file)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shared instance held in the list, not a new object; if no reader accepts the
     * file, ClassNotFoundException is thrown.
     */
    public Parser getParserClass(File file) throws ClassNotFoundException {
        for (Parser p : types) {
            if(p.isSupported(file)){
                return p;
            }
        }
        throw new ClassNotFoundException("No Parser Class für File " +file.getName()+ " found!");
    }

}

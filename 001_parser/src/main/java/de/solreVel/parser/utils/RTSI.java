/*
 * Lists the names of the concrete classes that the base class's loader can see under the base
 * class's package, including subpackages, and that are assignable to the base class. find collects
 * candidate .class paths from each jar or folder that holds the package, using collect to walk
 * folders. It then loads each candidate without initializing it and filters it. If the base class
 * cannot be loaded or a resource cannot be read, the search ends quietly with an empty list.
 * Otherwise the result is sorted.
 */
package de.solreVel.parser.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Run-time subclass identification: finds the concrete classes on the class path that extend a
 * given class, by reading the class folders and jar files that hold its package and the packages
 * below it.
 */
public class RTSI {

    public static ArrayList<String> find(String className) {
        ArrayList<String> found = new ArrayList<String>();
        try {
            Class<?> base = Class.forName(className);
            ClassLoader loader = base.getClassLoader();
            // The package name becomes a resource folder name, so de.solreVel.parser turns into
            // de/solreVel/parser.
            String path = base.getPackage().getName().replace('.', '/');
            ArrayList<String> candidates = new ArrayList<String>();
            // Each class path root that contains this folder gives one URL, so a package split
            // between a jar and a class folder is searched in both.
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                        String name = e.nextElement().getName();
                        // The prefix also admits entries in subpackages, matching what collect
                        // does for folders.
                        if (name.startsWith(path + "/") && name.endsWith(".class")) {
                            candidates.add(name);
                        }
                    }
                } else if (url.getProtocol().equals("file")) {
                    // collect is given the package path as a prefix so that folder candidates take
                    // the same slash-separated form as jar entry names.
                    collect(new File(url.toURI()), path, candidates);
                }
            }
            for (String candidate : candidates) {
                // The suffix is stripped and slashes become dots, so a/b/C.class becomes a.b.C.
                String name = candidate.substring(0, candidate.length() - ".class".length()).replace('/', '.');
                try {
                    // Passing false keeps static initializers from running while candidates are
                    // only being tested.
                    Class<?> c = Class.forName(name, false, loader);
                    // The base class itself, interfaces and abstract classes are dropped, and the
                    // contains check removes a class seen through two roots.
                    if (c != base && base.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())
                            && !found.contains(name)) {
                        found.add(name);
                    }
                } catch (Throwable t) {
                    // A class that cannot be loaded is no candidate.
                }
            }
        } catch (ClassNotFoundException ex) {
        } catch (IOException ex) {
        } catch (URISyntaxException ex) {
        }
        Collections.sort(found);
        return found;
    }

    /**
     * Walks depth first and extends path with each folder name. A null from listFiles ends that
     * branch.
     */
    private static void collect(File dir, String path, ArrayList<String> candidates) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, path + "/" + f.getName(), candidates);
            } else if (f.getName().endsWith(".class")) {
                candidates.add(path + "/" + f.getName());
            }
        }
    }
}

/*
 * Command-line entry point that turns a scan log into a KMZ archive: it reads the input file into
 * a list of access points with the reader that matches the file's extension, then hands that list
 * to Kml, which writes the archive to the output path.
 */
package de.solreVel.parser;

import de.solreVel.parser.beans.Ap;
import de.solreVel.parser.exceptions.ParserException;
import de.solreVel.parser.utils.CsvParser;
import de.solreVel.parser.utils.Kml;
import de.solreVel.parser.utils.Ns1Parser;

import java.io.File;
import java.util.Vector;

public class Main {


    public static void main(String[] args) {

        // Exactly two arguments are required; any other count prints the usage text and returns
        // before any file is touched.
        if (args.length != 2) {
            System.out.println("Use java -jar csv2kml.jar input.csv output.kml");
            return;
        }

        try {
            Vector<Ap> apList;

            File inputFile = new File(args[0]);
            // The parser is picked by file extension only; an unknown extension writes nothing.
            if (inputFile.getName().endsWith(".csv")) {
                apList = new CsvParser().parse(inputFile);
            } else if(inputFile.getName().endsWith(".ns1")) {
                apList = new Ns1Parser().parse(inputFile);
            } else {
                System.out.println("File format not supported.");
                return;
            }

            Kml kml = new Kml(apList);
            kml.saveToKmzFile(new File(args[1]));
        } catch (ParserException ex) {
            // KmlException extends ParserException, so failures while writing the KMZ end up here
            // as well as parse failures; only the message is printed.
            System.out.println("An Error occured: " + ex.getMessage());
        }

    }
}

/*
 * Reads a semicolon-separated list whose header names SSID, BSSID, ENCRYPTION, LAT and LON, and
 * builds one Ap for each line after the header. Each line is taken apart from its right end, so
 * the SSID is whatever text is left over and may itself contain semicolons. isSupported checks
 * only the header prefix. parse assumes a header is present and drops the first line without
 * checking it.
 */
package de.solreVel.parser.utils;

import de.solreVel.parser.Parser;
import de.solreVel.parser.beans.Ap;
import de.solreVel.parser.exceptions.ParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForumXmlParser extends Parser {

    @Override
    public Vector<Ap> parse(File file) throws ParserException {
        Vector<Ap> apList = new Vector<Ap>();

        BufferedReader in = null;


            try {
                in = new BufferedReader(new FileReader(file));
                // This first read discards the header line.
                String line = in.readLine();
                // The loop keeps going while ready() reports that the next read will not block.
                while (in.ready()){
                    line = in.readLine();
                    // Drops the last character, which is expected to be the trailing semicolon.
                    line = line.trim();
                    line = line.substring(0, line.length() -1);
                    
                    // Each step reads the field after the last ';' and then cuts the line back to
                    // before it. For example, "Home;Net;00:11:22:33:44:55;WPA2;52,5;13,4;" gives
                    // lon 13.4 (the comma becomes a dot for parseDouble), lat 52.5, enc "WPA2" and
                    // BSSID "00:11:22:33:44:55", and leaves "Home;Net" as the ESSID.
                    double lon = Double.parseDouble(line.substring(line.lastIndexOf(";") + 1).replace(",", "."));
                    line = line.substring(0, line.lastIndexOf(";"));
                    double lat = Double.parseDouble(line.substring(line.lastIndexOf(";") + 1).replace(",", "."));
                    line = line.substring(0, line.lastIndexOf(";"));
                    String enc = line.substring(line.lastIndexOf(";") + 1);
                    line = line.substring(0, line.lastIndexOf(";"));
                    String bssid = line.substring(line.lastIndexOf(";") + 1);
                    line = line.substring(0, line.lastIndexOf(";"));
                    Ap ap = new Ap();
                    ap.setEssid(line);
                    ap.setBssid(bssid);

                    // Same coding as the CSV reader: a WPA match gives 2 even if WEP is also
                    // named, a WEP match gives 1, and anything else gives 0.
                    int encryption = 0;
                    if (enc.contains("WPA")) {
                        encryption = 2;
                    } else if (enc.contains("WEP")) {
                        encryption = 1;
                    }

                    ap.setEncryption(encryption);
                    ap.setLat(lat);
                    ap.setLon(lon);
                    apList.add(ap);
                }
            } catch (IOException ex) {
                // I/O errors are logged and passed on, so no partial list is returned.
                Logger.getLogger(ForumXmlParser.class.getName()).log(Level.SEVERE, null, ex);
                throw new ParserException("IO Error while reading file: " + ex.getMessage());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                }
            }

        return apList;
    }

    @Override
    public boolean isSupported(File file) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            String first = in.readLine();
            // The header is matched as a case-sensitive prefix, so extra text after "LON;" still
            // passes.
            if (first != null && first.startsWith("SSID;BSSID;ENCRYPTION;LAT;LON;")) {
                return true;
            } else {
                return false;
            }
        } catch (IOException ex) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
    }
}

/*
 * Reads a semicolon-separated network log whose first line must be a fixed column header, and
 * turns each following row into an Ap holding ESSID, BSSID, an encryption code and a position.
 * isSupported looks only at the first line, so a registry can test a file before calling parse.
 * parse then reads the whole file and wraps I/O failures in CsvException.
 */
package de.solreVel.parser.utils;

import de.solreVel.parser.Parser;
import de.solreVel.parser.beans.Ap;
import de.solreVel.parser.exceptions.CsvException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class CsvParser extends Parser {

    private File csvFile;

    public CsvParser() {
    }

    @Override
    public Vector<Ap> parse(File csv) throws CsvException {
        // The file is kept in a field, so the latest parse call decides which file the instance
        // refers to.
        this.csvFile = csv;
        Vector<Ap> apList = new Vector<Ap>();

        BufferedReader in = null;

        try {
            String trennzeichen = ";";
            in = new BufferedReader(new FileReader(csvFile));
            String readString = in.readLine();
            // parse requires the whole first line to equal the header, ignoring case, while
            // isSupported only requires the line to start with it, matching case; an empty file or
            // any other first line raises CsvException.
            if (readString != null && readString.equalsIgnoreCase("Network;NetType;ESSID;BSSID;Info;Channel;Cloaked;Encryption;Decrypted;MaxRate;MaxSeenRate;Beacon;LLC;Data;Crypt;Weak;Total;Carrier;Encoding;FirstTime;LastTime;BestQuality;BestSignal;BestNoise;GPSMinLat;GPSMinLon;GPSMinAlt;GPSMinSpd;GPSMaxLat;GPSMaxLon;GPSMaxAlt;GPSMaxSpd;GPSBestLat;GPSBestLon;GPSBestAlt;DataSize;IPType;IP;")) {

                while ((readString = in.readLine()) != null) {
                    try {
                        // split treats its argument as a regex and drops trailing empty strings,
                        // so a row whose last fields are empty can come back shorter than the
                        // header; if an index used below is then out of range, the catch skips
                        // that row.
                        String[] line = readString.split(trennzeichen);
                        Ap ap = new Ap();
                        // By the header, index 3 is BSSID and index 2 is ESSID.
                        ap.setBssid(line[3]);
                        ap.setEssid(line[2]);
                        
                        // Index 7 is the Encryption column. WPA is tested first, so a value that
                        // names both, say "WEP WPA", yields 2; a value that names neither yields
                        // 0. Kml maps 1 and 2 to the WEP and WPA pin styles.
                        String enc = line[7];
                        int encryption = 0;
                        if (enc.contains("WPA")) {
                            encryption = 2;
                        } else if (enc.contains("WEP")) {
                            encryption = 1;
                        }
                        ap.setEncryption(encryption);
                        // Indices 28 and 29 are GPSMaxLat and GPSMaxLon, so each pin sits at the
                        // GPSMax position rather than the GPSBest one.
                        ap.setLat(Double.parseDouble(line[28]));
                        ap.setLon(Double.parseDouble(line[29]));
                        apList.add(ap);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                    }
                }
                in.close();

            } else {
                throw new CsvException("Csv format not supported!");
            }
        } catch (FileNotFoundException ex) {
            throw new CsvException("CSV file not found: " + ex.getMessage());
        } catch (IOException ex) {
            throw new CsvException("IO Error while writing CSV file: " + ex.getMessage());
        } finally {
            // The reader is closed here too, so it is released when an exception leaves the try
            // before the close above.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                throw new CsvException("Error while closing CSV file stream: " + ex.getMessage());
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
            if (first != null && first.startsWith("Network;NetType;ESSID;BSSID;Info;Channel;Cloaked;Encryption;Decrypted;MaxRate;MaxSeenRate;Beacon;LLC;Data;Crypt;Weak;Total;Carrier;Encoding;FirstTime;LastTime;BestQuality;BestSignal;BestNoise;GPSMinLat;GPSMinLon;GPSMinAlt;GPSMinSpd;GPSMaxLat;GPSMaxLon;GPSMaxAlt;GPSMaxSpd;GPSBestLat;GPSBestLon;GPSBestAlt;DataSize;IPType;IP;")) {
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

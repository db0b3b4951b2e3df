/*
 * Writes small scan files in the three formats the parsers read: Kismet CSV, a semicolon list, and
 * binary NS1. It also reads back the KMZ archives the tools produce, so tests can compare them as
 * strings. Each builder fills the file it is given through write and returns it, so calls nest
 * inside a test's file creation. Tests choose the file names, which lets one format's content sit
 * under another format's extension.
 */
package de.solreVel.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Scan files for the tests, written as the scanners write them, and readers for the KMZ output.
 */
public class ScanFiles {

    /**
     * There are 38 column names, each ending in ';'. kismetRow fills the same 38 positions.
     */
    private static final String KISMET_HEADER = "Network;NetType;ESSID;BSSID;Info;Channel;Cloaked;Encryption;Decrypted;MaxRate;MaxSeenRate;Beacon;LLC;Data;Crypt;Weak;Total;Carrier;Encoding;FirstTime;LastTime;BestQuality;BestSignal;BestNoise;GPSMinLat;GPSMinLon;GPSMinAlt;GPSMinSpd;GPSMaxLat;GPSMaxLon;GPSMaxAlt;GPSMaxSpd;GPSBestLat;GPSBestLon;GPSBestAlt;DataSize;IPType;IP;";

    /** Three access points: Home (WPA), Old (WEP) and Cafe (open). */
    public static File kismet(File file) throws IOException {
        return write(file, (KISMET_HEADER + "\n"
                + kismetRow("Home", "00:11:22:33:44:55", "WPA+PSK", "48.1", "11.5")
                + kismetRow("Old", "00:11:22:33:44:56", "WEP", "48.2", "11.6")
                + kismetRow("Cafe", "00:11:22:33:44:57", "None", "48.3", "11.7")).getBytes(StandardCharsets.UTF_8));
    }

    private static String kismetRow(String essid, String bssid, String enc, String lat, String lon) {
        // Every column holds "1" unless set below. The indices follow the header: 2 is ESSID, 3
        // BSSID, 7 Encryption, and 28 and 29 fall under GPSMaxLat and GPSMaxLon.
        String[] f = new String[38];
        Arrays.fill(f, "1");
        f[2] = essid;
        f[3] = bssid;
        f[7] = enc;
        f[28] = lat;
        f[29] = lon;
        // join puts 37 separators between the 38 fields, and the added ';' ends the last field the
        // way the header does.
        return String.join(";", f) + ";\n";
    }

    /** Three lines: an SSID holding ';' with decimal commas, WEP, and a line with a trailing blank. */
    public static File forum(File file) throws IOException {
        // The first data row has six fields for five columns because its SSID holds ';'.
        // ParsersTest expects it to be read as My;Net at 48.4, 11.8.
        return write(file, ("SSID;BSSID;ENCRYPTION;LAT;LON;\n"
                + "My;Net;00:11:22:33:44:58;WPA2;48,4;11,8;\n"
                + "Old;00:11:22:33:44:59;WEP;48.5;11.9;\n"
                + "Free;00:66:77:88:99:AA;none;48.1;11.5; \n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Two records: Home (00:0a:1b:02:03:04, best 48.1/11.5) with one GPS sample, and Cafe
     * (aa:bb:cc:dd:ee:ff, best 48.2/11.6) with one sample without GPS.
     */
    public static File ns1(File file, int version) throws IOException {
        // All numbers are little-endian, and 1024 bytes hold the header and both records.
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // The header is the four ASCII bytes, then the version (the tests use 11 and 12), then the
        // record count 2.
        b.put("NetS".getBytes(StandardCharsets.US_ASCII)).putInt(version).putInt(2);
        ns1Record(b, "Home", new byte[]{0, 0x0a, 0x1b, 2, 3, 4}, 48.1, 11.5, true);
        ns1Record(b, "Cafe", new byte[]{(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff}, 48.2, 11.6, false);
        // Only the bytes written so far are copied out, so the file carries none of the buffer's
        // unused zeros.
        byte[] bytes = new byte[b.position()];
        b.flip();
        b.get(bytes);
        return write(file, bytes);
    }

    /**
     * Writes one record in order: the SSID with a one-byte length, six BSSID bytes, fixed ints and
     * longs, the best latitude and longitude, and then one sample.
     */
    private static void ns1Record(ByteBuffer b, String ssid, byte[] bssid, double lat, double lon, boolean gps) {
        b.put((byte) ssid.length()).put(ssid.getBytes(StandardCharsets.US_ASCII)).put(bssid);
        b.putInt(-40).putInt(-90).putInt(-95).putInt(0x11).putInt(100).putLong(1).putLong(2);
        b.putDouble(lat).putDouble(lon).putInt(1);
        // The sample ends with an int of 1 or 0. The GPS block below is written only for 1, which
        // makes Cafe's record shorter.
        b.putLong(3).putInt(-40).putInt(-95).putInt(gps ? 1 : 0);
        if (gps) {
            b.putDouble(lat).putDouble(lon).putDouble(500).putInt(3).putDouble(0).putDouble(0).putDouble(0).putDouble(0);
        }
        // "abc" carries a one-byte length, while "xy" at the end carries a four-byte length.
        b.put((byte) 3).put("abc".getBytes(StandardCharsets.US_ASCII)).putLong(0).putInt(6);
        b.put(new byte[]{10, 0, 0, 1}).putInt(0).putInt(0).putInt(0).put(new byte[8]).putInt(0);
        b.putInt(2).put("xy".getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Replaces any existing content, and returning the file lets calls nest.
     */
    public static File write(File file, byte[] content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /**
     * Returns entry names in the order the archive stores them, which MainTest compares as a list.
     */
    public static List<String> entries(File kmz) throws IOException {
        List<String> names = new ArrayList<String>();
        ZipFile zip = new ZipFile(kmz);
        for (ZipEntry e : Collections.list(zip.entries())) {
            names.add(e.getName());
        }
        zip.close();
        return names;
    }

    /** Each placemark of the KMZ's file.kml as "description | styleUrl | coordinates". */
    public static List<String> placemarks(File kmz) throws Exception {
        ZipFile zip = new ZipFile(kmz);
        // parse builds the whole DOM, so the zip can be closed straight after.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip.getInputStream(zip.getEntry("file.kml")));
        zip.close();
        List<String> found = new ArrayList<String>();
        // Placemarks come in document order, and each is read from its first description, styleUrl
        // and coordinates element.
        NodeList marks = doc.getElementsByTagName("Placemark");
        for (int i = 0; i < marks.getLength(); i++) {
            Element mark = (Element) marks.item(i);
            found.add(text(mark, "description") + " | " + text(mark, "styleUrl") + " | " + text(mark, "coordinates"));
        }
        return found;
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }
}

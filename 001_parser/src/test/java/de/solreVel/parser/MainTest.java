/*
 * Runs the command-line entry point on scan files from ScanFiles in a temporary folder. Each test
 * checks what the tool prints and the KMZ archive it writes. run captures standard output for one
 * call, so an empty string means the tool printed nothing.
 */
package de.solreVel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Restoring the old stream in finally keeps later tests printing normally even if main throws.
     * trim drops the line ending so that silence and single messages compare exactly.
     */
    private String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString().trim();
    }

    @Test
    public void kismetCsvBecomesKmzAndForeignHeaderIsRefused() throws Exception {
        File kmz = new File(tmp.getRoot(), "out.kmz");
        assertEquals("", run(ScanFiles.kismet(tmp.newFile("scan.csv")).getPath(), kmz.getPath()));

        assertEquals(Arrays.asList("file.kml", "none.png", "wep.png", "wpa.png"), ScanFiles.entries(kmz));
        // A placemark shows name, BSSID and encryption, a style that follows the encryption, and
        // longitude before latitude. For example, the Home row written with latitude 48.1 and
        // longitude 11.5 gives 11.5,48.1, and its WPA+PSK field gives WPA.
        assertEquals(Arrays.asList(
                "Home (00:11:22:33:44:55, Encryption: WPA) | #msn_wpa-pushpin | 11.5,48.1",
                "Old (00:11:22:33:44:56, Encryption: WEP) | #msn_wep-pushpin | 11.6,48.2",
                "Cafe (00:11:22:33:44:57, Encryption: none) | #msn_off-pushpin | 11.7,48.3"), ScanFiles.placemarks(kmz));

        File other = ScanFiles.write(tmp.newFile("other.csv"), "a;b;c\n1;2;3\n".getBytes());
        // The second run targets out.kmz2, not the archive checked above.
        assertEquals("An Error occured: Csv format not supported!", run(other.getPath(), kmz.getPath() + "2"));
    }

    @Test
    public void ns1BecomesKmzAtBestPositionAndOtherVersionIsRefused() throws Exception {
        File kmz = new File(tmp.getRoot(), "out.kmz");
        assertEquals("", run(ScanFiles.ns1(tmp.newFile("scan.ns1"), 12).getPath(), kmz.getPath()));

        assertEquals(Arrays.asList(
                "Home (00:0a:1b:02:03:04, Encryption: none) | #msn_off-pushpin | 11.5,48.1",
                "Cafe (aa:bb:cc:dd:ee:ff, Encryption: none) | #msn_off-pushpin | 11.6,48.2"), ScanFiles.placemarks(kmz));

        // The same layout with version 11 in the header is rejected with its own message.
        File old = ScanFiles.ns1(tmp.newFile("old.ns1"), 11);
        assertEquals("An Error occured: Not supported version of Ns1 file.", run(old.getPath(), kmz.getPath() + "2"));
    }

    @Test
    public void emptyCsvUnknownExtensionAndWrongArgumentsWriteNothing() throws Exception {
        File kmz = new File(tmp.getRoot(), "out.kmz");
        assertEquals("An Error occured: Csv format not supported!", run(tmp.newFile("empty.csv").getPath(), kmz.getPath()));
        // Forum content under a .txt name is refused by the command line. Neither this refusal nor
        // the empty CSV creates out.kmz.
        assertEquals("File format not supported.", run(ScanFiles.forum(tmp.newFile("forum.txt")).getPath(), kmz.getPath()));
        assertFalse(kmz.exists());
        // With one argument, only the usage line is printed.
        assertEquals("Use java -jar csv2kml.jar input.csv output.kml", run("only-one"));
    }
}

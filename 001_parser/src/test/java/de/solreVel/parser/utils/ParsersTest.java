/*
 * Runs Ns1Parser and ForumXmlParser directly on ScanFiles data and compares each access point as
 * one line of its fields.
 */
package de.solreVel.parser.utils;

import static org.junit.Assert.assertEquals;

import de.solreVel.parser.ScanFiles;
import de.solreVel.parser.beans.Ap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParsersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joins ESSID, BSSID, encryption number, latitude and longitude with spaces, so doubles appear
     * in Java's default form, such as 48.1.
     */
    private static List<String> describe(Vector<Ap> aps) {
        List<String> list = new ArrayList<String>();
        for (Ap ap : aps) {
            list.add(ap.getEssid() + " " + ap.getBssid() + " " + ap.getEncryption() + " " + ap.getLat() + " " + ap.getLon());
        }
        return list;
    }

    @Test
    public void ns1ReadsTheSameWithAndWithoutSpeedAndPadsBssidOctets() throws Exception {
        File file = ScanFiles.ns1(tmp.newFile("scan.ns1"), 12);
        Ns1Parser slow = new Ns1Parser();
        slow.setSpeed(true);
        List<String> expected = Arrays.asList("Home 00:0a:1b:02:03:04 0 48.1 11.5", "Cafe aa:bb:cc:dd:ee:ff 0 48.2 11.6");
        assertEquals(expected, describe(slow.parse(file)));
        assertEquals(expected, describe(new Ns1Parser().parse(file)));
    }

    @Test
    public void forumLinesSplitFromTheRight() throws Exception {
        assertEquals(Arrays.asList(
                "My;Net 00:11:22:33:44:58 2 48.4 11.8",
                "Old 00:11:22:33:44:59 1 48.5 11.9",
                "Free 00:66:77:88:99:AA 0 48.1 11.5"), describe(new ForumXmlParser().parse(ScanFiles.forum(tmp.newFile("forum.txt")))));
    }
}

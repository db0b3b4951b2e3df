/*
 * Checks that SupportedFiles picks a parser from a file's content rather than its name, by giving
 * each scan format a misleading extension. It also checks that plain text and empty files are
 * refused.
 */
package de.solreVel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import de.solreVel.parser.utils.CsvParser;
import de.solreVel.parser.utils.ForumXmlParser;
import de.solreVel.parser.utils.Ns1Parser;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SupportedFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parserIsChosenByContent() throws Exception {
        SupportedFiles sf = SupportedFiles.getInstance();
        // The returned object is compared by its class, so each format must map to exactly that
        // parser type.
        assertEquals(CsvParser.class, sf.getParserClass(ScanFiles.kismet(tmp.newFile("a.txt"))).getClass());
        assertEquals(Ns1Parser.class, sf.getParserClass(ScanFiles.ns1(tmp.newFile("b.csv"), 12)).getClass());
        assertEquals(ForumXmlParser.class, sf.getParserClass(ScanFiles.forum(tmp.newFile("c.ns1"))).getClass());
        // Text with no known header must make getParserClass throw ClassNotFoundException.
        try {
            sf.getParserClass(ScanFiles.write(tmp.newFile("d.txt"), "hello\n".getBytes()));
            fail("a plain text file has no parser");
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void emptyFileIsNotSupported() throws Exception {
        // A zero-byte file counts as unsupported even with a .csv name.
        assertFalse(SupportedFiles.getInstance().isSupported(tmp.newFile("empty.csv")));
    }
}

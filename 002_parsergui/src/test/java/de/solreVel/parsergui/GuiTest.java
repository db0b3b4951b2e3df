/*
 * Exercises the Gui window end to end. Windows are built on the event thread, buttons are pressed
 * from the test thread, and the file choosers that appear are filled in. The tests then check the
 * text fields, the stored preferences and the written KMZ files. A pressed button can hold the
 * event thread inside a modal dialog, so press clicks asynchronously and polls for the dialog, and
 * each test closes every dialog before the next step. All windows opened are kept in guis and
 * disposed after the test, and the preference node is cleared before each test so remembered
 * folders from earlier runs do not affect results.
 */
package de.solreVel.parsergui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.solreVel.parser.ScanFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window under a display (Xvfb in CI): its buttons are pressed, and each dialog
 * they open is found and closed by the test.
 */
public class GuiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Gui> guis = new ArrayList<Gui>();
    /**
     * This is the node the tests read searchDir and saveDir from after the window has acted.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(Gui.class);

    @Before
    public void clearPreferences() throws Exception {
        prefs.clear();
    }

    @After
    public void closeWindows() throws Exception {
        for (Gui gui : guis) {
            // dispose runs on the event thread, where Swing components must be changed.
            SwingUtilities.invokeAndWait(gui::dispose);
        }
    }

    @Test
    public void generateWritesOneKmzPerChosenFile() throws Exception {
        File in = tmp.newFolder("in");
        File out = tmp.newFolder("out");
        Gui gui = open();
        approve(press(gui, "Open"), ScanFiles.kismet(new File(in, "scan.csv")), ScanFiles.ns1(new File(in, "scan.ns1"), 12),
                ScanFiles.forum(new File(in, "forum.txt")));
        // Save as takes a folder, so only one file is passed.
        approve(press(gui, "Save as"), out);

        // Each output is named after its input plus .kmz, and the message must list every path.
        // The expected counts 3, 2 and 3 equal the access points in each scan file.
        JDialog dialog = press(gui, "Generate KMZ");
        assertEquals("kmz saved", dialog.getTitle());
        String message = (String) find(dialog, JOptionPane.class).get(0).getMessage();
        close(dialog);
        String[] names = {"scan.csv.kmz", "scan.ns1.kmz", "forum.txt.kmz"};
        int[] placemarks = {3, 2, 3};
        for (int i = 0; i < names.length; i++) {
            File kmz = new File(out, names[i]);
            assertTrue(message, message.contains(kmz.getPath()));
            assertEquals(names[i], placemarks[i], ScanFiles.placemarks(kmz).size());
        }

        // Setting saveDir directly to a regular file reaches the check that the target is a
        // folder.
        gui.saveDir = tmp.newFile("notADir").getPath();
        dialog = press(gui, "Generate KMZ");
        assertEquals("Save dir isn't a directory", find(dialog, JOptionPane.class).get(0).getMessage());
        close(dialog);
        // After the warning, generation stops without showing another dialog.
        assertNull("no other dialog follows the warning", showingDialog());

        // Pressing Close must dispose the window, so it is no longer displayable.
        SwingUtilities.invokeAndWait(() -> button(gui, "Close").doClick());
        assertFalse(gui.isDisplayable());
    }

    @Test
    public void openListsSupportedFilesAndRemembersTheirFolder() throws Exception {
        File in = tmp.newFolder("in");
        File csv = ScanFiles.kismet(new File(in, "a.csv"));
        File ns1 = ScanFiles.ns1(new File(in, "b.ns1"), 12);
        Gui gui = open();
        JDialog dialog = press(gui, "Open");
        // The Open chooser's filter passes folders and judges files by content, so other.txt and
        // the empty CSV are rejected while c.txt passes.
        FileFilter filter = find(dialog, JFileChooser.class).get(0).getFileFilter();
        assertTrue(filter.accept(csv));
        assertTrue(filter.accept(ns1));
        assertTrue(filter.accept(ScanFiles.forum(new File(in, "c.txt"))));
        assertTrue(filter.accept(tmp.newFolder("in", "sub")));
        assertFalse(filter.accept(ScanFiles.write(new File(in, "other.txt"), "hello\n".getBytes())));
        assertFalse(filter.accept(tmp.newFile("in/empty.csv")));

        approve(dialog, csv, ns1);
        // Chosen names appear quoted and joined by comma and space, and their folder is stored as
        // searchDir.
        assertEquals("\"a.csv\", \"b.ns1\"", fields(gui).get(0).getText());
        assertEquals(in.getPath(), prefs.get("searchDir", null));

        // A new window's chooser must start in the remembered folder. Cancelling closes that modal
        // dialog before the test ends.
        JFileChooser next = find(press(open(), "Open"), JFileChooser.class).get(0);
        assertEquals(in.getAbsoluteFile(), next.getCurrentDirectory().getAbsoluteFile());
        SwingUtilities.invokeAndWait(next::cancelSelection);
    }

    @Test
    public void saveAsFillsTheSecondFieldAndIsShownAtNextStart() throws Exception {
        File out = tmp.newFolder("out");
        Gui gui = open();
        approve(press(gui, "Save as"), out);
        assertEquals(out.getAbsolutePath(), fields(gui).get(1).getText());
        assertEquals(out.getAbsolutePath(), prefs.get("saveDir", null));
        // A fresh window reads the stored saveDir into its second field.
        assertEquals(out.getAbsolutePath(), fields(open()).get(1).getText());
    }

    private Gui open() throws Exception {
        // The one-element array carries the window out of the lambda, which can only capture
        // effectively final variables.
        final Gui[] gui = new Gui[1];
        SwingUtilities.invokeAndWait(() -> {
            gui[0] = new Gui();
            gui[0].setVisible(true);
        });
        guis.add(gui[0]);
        return gui[0];
    }

    /** Presses the button and returns the dialog that it opens. */
    private JDialog press(Gui gui, String text) throws Exception {
        // invokeLater is used because the click opens a modal dialog, and invokeAndWait would not
        // return while it is open. The test thread instead polls every 50 ms for up to 10 s.
        SwingUtilities.invokeLater(() -> button(gui, text).doClick());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JDialog dialog = showingDialog();
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog after pressing " + text);
    }

    private JDialog showingDialog() throws Exception {
        // Waiting on an empty task lets events already queued run first. The first showing JDialog
        // is returned, so only one dialog is expected at a time.
        SwingUtilities.invokeAndWait(() -> { });
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private void approve(JDialog dialog, File... files) throws Exception {
        JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            // Open allows several files and Save as only one, so files[0] is used for Save as.
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
        });
        // The second wait lets events queued by the approval run before the test makes its
        // assertions.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private void close(JDialog dialog) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(dialog, "OK").doClick());
    }

    /**
     * Returns the first button, depth first, whose text matches exactly. A missing button fails
     * the test.
     */
    private static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The window's text fields from top to bottom. */
    private static List<JTextField> fields(Gui gui) {
        List<JTextField> fields = find(gui, JTextField.class);
        // Sorting by y orders the fields top to bottom, so index 0 is the input list and index 1
        // the save folder.
        fields.sort(Comparator.comparingInt(Component::getY));
        return fields;
    }

    /**
     * Searches depth first through nested containers, so choosers and option panes inside dialogs
     * are found.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}

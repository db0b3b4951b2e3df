/*
 * A Swing window that turns wardriving capture files into KMZ files. The Open button stores the
 * chosen files in filesToParse and their folder in searchDir, and the Save as button sets saveDir.
 * Generate KMZ then takes each stored file in turn: SupportedFiles supplies a Parser, the Parser
 * yields a Vector of Ap, and a Kml built from that Vector writes "name.kmz" into saveDir. Both
 * directories are kept in the user Preferences node of the package and read back by the
 * constructor, so they last across runs. Parsing and saving run inside the button handler on the
 * event dispatch thread.
 */
package de.solreVel.parsergui;

import de.solreVel.parser.Parser;
import de.solreVel.parser.SupportedFiles;
import de.solreVel.parser.beans.Ap;
import de.solreVel.parser.exceptions.KmlException;
import de.solreVel.parser.exceptions.ParserException;
import de.solreVel.parser.utils.Kml;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

public class Gui extends JFrame {

    /**
     * Holds the files from the last approved Open dialog. It starts empty, so with nothing chosen
     * and a usable saveDir, Generate KMZ loops zero times and still shows the success dialog with
     * only its header line.
     */
    File[] filesToParse = new File[0];
    /**
     * Absolute output directory, null until it is chosen or loaded; when it is null, Generate KMZ
     * falls back to the working directory.
     */
    String saveDir = null;
    /**
     * Starting folder for the Open dialog; a null value makes JFileChooser open in the user's
     * default directory.
     */
    String searchDir = null;

    /** Creates new form Gui */
    public Gui() {
        initComponents();
        // The keys "saveDir" and "searchDir" are written by the two chooser handlers, so values
        // from earlier runs come back here, and missing keys give null.
        Preferences pref = Preferences.userNodeForPackage(this.getClass());
        saveDir = pref.get("saveDir", null);
        searchDir = pref.get("searchDir", null);
        // Only the output directory is shown again; the chosen files are not restored, so
        // filesToParse stays empty after a restart.
        jTextField2.setText(saveDir);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jButton1 = new JButton();
        jButton2 = new JButton();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jButton3 = new JButton();
        jButton4 = new JButton();

        // Closing the window disposes it, which is the same as pressing the Close button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jButton1.setText("Generate KMZ");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Close");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Open");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Save as");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        // Puts the two text fields one above the other with Open and Save as beside them, and
        // Generate KMZ and Close in a row below. The non-resizable trailing group stretches
        // jTextField2 to the fixed 266-pixel width of jTextField1.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jButton1)
                            .addGap(38, 38, 38)
                            .addComponent(jButton2))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                                .addComponent(jTextField2)
                                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 266, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jButton3)
                                .addComponent(jButton4))))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(94, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButton3)
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButton4))
                    .addGap(48, 48, 48)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButton1)
                        .addComponent(jButton2))
                    .addContainerGap())
        );

        // Sizes the frame to the preferred sizes; the 94-pixel top gap leaves empty space above
        // the fields.
        pack();
    }// </editor-fold>

    private void jButton3ActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser(searchDir);
        // The filter accepts directories so the user can move through folders, while FILES_ONLY
        // mode keeps a directory from being returned as a selection.
        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File file) {
                SupportedFiles sf = SupportedFiles.getInstance();
                return (sf.isSupported(file) || file.isDirectory());
            }

            @Override
            public String getDescription() {
                return "Wardriving Files (Kismet csv, Netstumbler ns1, ...)";
            }
        };
        jfc.setMultiSelectionEnabled(true);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setFileFilter(filter);
        int ret = jfc.showOpenDialog(this);

        if (ret == JFileChooser.APPROVE_OPTION) {
            filesToParse = jfc.getSelectedFiles();
            // Fallback for when multi-selection returns an empty array even though a single file
            // was selected; the array then holds just that file.
            if (filesToParse.length == 0 && jfc.getSelectedFile() != null) {
                filesToParse = new File[]{jfc.getSelectedFile()};
            }
            jTextField1.setText(getFileNames(filesToParse));
            // Approving with nothing selected leaves an empty array, so the folder is only updated
            // when at least one file exists; that folder becomes the next starting directory and
            // is saved.
            if (filesToParse.length > 0) {
                searchDir = filesToParse[0].getParent();
                Preferences.userNodeForPackage(this.getClass()).put("searchDir", searchDir);

            }
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // The path of "." ends in "." (for example "/home/u/."), but it still names the working
        // directory.
        if (saveDir == null) {
            saveDir = new File(".").getAbsolutePath();
        }
        SupportedFiles sf = SupportedFiles.getInstance();
        String dialog = "Files parsed and saved as: \r\n";
        boolean errorfree = true;
        // Write access is checked before the directory test, so a path that does not exist gives
        // the "can not write" message rather than "isn't a directory".
        if (!new File(saveDir).canWrite()) {
            JOptionPane.showMessageDialog(this, "Can not write to choosen directory.", "Error", JOptionPane.WARNING_MESSAGE);
            errorfree = false;
        } else if (!new File(saveDir).isDirectory()) {
            JOptionPane.showMessageDialog(this, "Save dir isn't a directory", "Error", JOptionPane.WARNING_MESSAGE);
            errorfree = false;
        } else {
            // Each file is handled on its own. A failure shows a warning and the loop goes on to
            // the next file, but errorfree turns false, so the summary is skipped even for files
            // that were saved.
            for (int i = 0; i < filesToParse.length; i++) {
                try {
                    Parser p = sf.getParserClass(filesToParse[i]);
                    Vector<Ap> aps = p.parse(filesToParse[i]);

                    Kml kml = new Kml(aps);
                    // Appends ".kmz" to the full input name, so "scan.csv" becomes "scan.csv.kmz".
                    // Inputs with the same name from different folders write to the same output
                    // path.
                    String name = saveDir + File.separator + filesToParse[i].getName() + ".kmz";
                    kml.saveToKmzFile(new File(name));
                    dialog += name + "\r\n";
                } catch (KmlException ex) {
                    JOptionPane.showMessageDialog(this, "Could not save KMZ File.", "Error", JOptionPane.WARNING_MESSAGE);
                    Logger.getLogger(Gui.class.getName()).log(Level.SEVERE, null, ex);
                    errorfree = false;
                } catch (ParserException ex) {
                    JOptionPane.showMessageDialog(this, "Could not parse File.", "Error", JOptionPane.WARNING_MESSAGE);
                    Logger.getLogger(Gui.class.getName()).log(Level.SEVERE, null, ex);
                    errorfree = false;
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "An error occoured:\r\n" + ex.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
                    Logger.getLogger(Gui.class.getName()).log(Level.SEVERE, null, ex);
                    errorfree = false;
                }
            }
        }
        // The list of saved files appears only when no check and no file failed.
        if (errorfree) {
            JOptionPane.showMessageDialog(this, dialog, "kmz saved", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void jButton4ActionPerformed(ActionEvent evt) {
        // The directory chooser starts in the current saveDir, or in the default directory when
        // saveDir is null.
        JFileChooser jfc = new JFileChooser(saveDir);
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int ret = jfc.showOpenDialog(this);

        if (ret == JFileChooser.APPROVE_OPTION) {
            File f = jfc.getSelectedFile();
            saveDir = f.getAbsolutePath();
            jTextField2.setText(saveDir);
            // The directory is stored and saved even when it is not writable; the warning only
            // informs, and Generate KMZ checks write access again before using it.
            Preferences.userNodeForPackage(this.getClass()).put("saveDir", saveDir);
            if (!f.canWrite()) {
                JOptionPane.showMessageDialog(this, "Can not write to choosen directory.", "Error", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Builds the quoted, comma-separated text for the file field. For a.csv and b.ns1 the loop
     * gives "\"a.csv\", \"b.ns1\", ", and the trailing ", " is then cut off.
     */
    private String getFileNames(File[] files) {
        String s = "";
        for (int i = 0; i < files.length; i++) {
            s += "\"" + files[i].getName() + "\", ";
        }
        // Any non-empty list is at least four characters long, so only an empty array skips the
        // trim and returns "".
        return s.length() > 2 ? s.substring(0, s.length() - 2) : s;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {

            // Runs on the event dispatch thread, so the frame is built and shown there.
            public void run() {
                new Gui().setVisible(true);
            }
        });
    }
    // Variables declaration
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    /**
     * Display only: its text is never read back, so typing in it does not change filesToParse.
     */
    private JTextField jTextField1;
    /**
     * Shows saveDir; as with jTextField1, edits made here are ignored.
     */
    private JTextField jTextField2;
    // End of variables declaration
}

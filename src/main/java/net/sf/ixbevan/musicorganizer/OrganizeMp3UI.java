/*
 * Sorts MP3 files into subfolders named after one ID3 tag (artist, album or genre) from a Swing
 * window. The user picks the ordering, an input folder and an optional output folder. Go checks
 * the input and starts a background worker. The worker lists the mp3 files, reads each file's
 * tags, copies the file into a folder named after the chosen tag, deletes the original once the
 * copy succeeds, and logs each step while advancing the progress bar. A volatile running flag
 * connects Stop and window closing to the worker, which checks it before each file, and the window
 * size is saved in Settings on close and restored on open.
 */
package net.sf.ixbevan.musicorganizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.sf.dc.console.MessageBox;
import net.sf.dc.console.components.ComponentFactory;
import net.sf.dc.console.components.FileField;
import net.sf.dc.console.components.Layout;
import net.sf.dc.core.IconLibrary;
import net.sf.ixbevan.helliker.id3.MP3File;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.DirectoryReader;
import net.sf.ixbevan.util.SwingUtil;
import net.sf.ixbevan.util.Utilities;

public class OrganizeMp3UI extends JFrame {

    /**
     * The create*Panel methods lay out and return these same instances, so the constructor's
     * reassignments keep the objects created here.
     */
    private JPanel mainPanel = new JPanel(false);
    private JPanel actionPanel = new JPanel(false);
    private JPanel logPanel = new JPanel(false);
    private JPanel progressPanel = new JPanel(false);

    /**
     * Written by the event thread (Stop, window close) and by the worker; volatile so the worker's
     * per-file check sees a stop without extra locking.
     */
    private volatile boolean running = false;

    /**
     * Holds the thread started by the most recent Go; each new start replaces the reference.
     */
    Thread organize;

    private JButton buttonStop;
    private JButton buttonGo;
    private JLabel labelLevelOne;
    private JComboBox comboLevelOne;
    private JLabel labelOutput;
    private JLabel labelInput;
    private FileField fieldOutput;
    private FileField fieldInput;
    private JTextArea textLog;

    private JProgressBar progress;

    /**
     * Index 0 is a blank placeholder, so a real choice has index 1 or more; run compares the
     * chosen value in lower case.
     */
    private final String[] sortBy = { " ", "genre", "album", "artist" };

    public OrganizeMp3UI() {

        SwingUtil.setRootFrame(this);
        // Runs before the panels exist, so it only colors the frame and whatever direct components
        // it already has.
        setBackgroundColor((Color) Settings.getValue("Background_Color"));
        setTitle("MP3 Organizer");
        setResizable(false);

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The size stored here is read back by the constructor on the next open.
                Settings.setValue("Music_Organizer_View_Size", getSize());
                stop();
            }
        });

        Image img = IconLibrary._icoMp3Organizer.getImage();
        setIconImage(img);
        img.flush();

        Color bg = Settings.getValueAsColor("Background_Color");

        mainPanel = createMainPanel();
        mainPanel.setBackground(bg);

        actionPanel = createActionPanel();
        actionPanel.setBackground(bg);

        logPanel = createLogPanel();
        logPanel.setBackground(bg);

        progressPanel = createProgressPanel();
        progressPanel.setBackground(bg);

        // The four panels stack in one column; the log panel's weight of 40 lets it take most of
        // any extra space when the window grows.
        this.getContentPane().setLayout(Layout.getGBL());
        this.getContentPane().setBackground(bg);
        this.getContentPane().add(mainPanel, Layout.getGBC(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.getContentPane().add(actionPanel, Layout.getGBC(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.getContentPane().add(logPanel, Layout.getGBC(0, 2, 1, 1, 40, 40, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.getContentPane().add(progressPanel, Layout.getGBC(0, 3, 1, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        setResizable(true);
        // pack sizes the window to its preferred size first, then the saved size replaces it.
        this.pack();
        this.setSize(Settings.getValueAsDimension("Music_Organizer_View_Size"));

        // The returned Dimension carries x in width and y in height, which is why they are passed
        // to setLocation as coordinates.
        Dimension location = Utilities.getCenteredWindowLocation(this.getSize());

        this.setLocation(location.width, location.height);
    }

    /**
     * Clearing the flag makes the worker stop before its next file; the daemon worker does not
     * keep the JVM running after dispose.
     */
    public void stop() {
        running = false;
        this.dispose();
    }

    private void startMoveAction() {

        try {

            String[] sSortBy = null;

            // input fields
            if (comboLevelOne.getSelectedIndex() < 1) {
                new MessageBox("Please select ordering type", 3);
                return;
            } else {
                sSortBy = new String[1];
                sSortBy[0] = comboLevelOne.getSelectedItem().toString();
            }

            // No separator is appended (createDir adds one), so an empty field stays "": an empty
            // input is refused below, an empty output selects the same-target mode: tag folders
            // beside the files.
            String sSourceDir = fieldInput.getFileAsString();
            String sTargetDir = fieldOutput.getFileAsString();

            // check that the input dir is valid
            File dir = new File(sSourceDir);

            // Only the input folder is checked; the output may be blank or missing, since
            // createDir makes it when it is needed.
            if (dir.exists() == false || dir.isDirectory() == false) {
                new MessageBox("Please select a valid input / output directory", 3);
                return;
            }

            // OrganizeThread is only used as the Runnable of a fresh thread. Minimum priority and
            // daemon status keep it from delaying the UI or blocking JVM exit.
            organize = new Thread(new OrganizeThread(this, sSortBy, sSourceDir, sTargetDir));
            organize.setPriority(Thread.MIN_PRIORITY);
            organize.setDaemon(true);
            organize.start();

        } catch (Exception e) {
            setLogText("Error occured;\n" + e.toString());
        }
    }

    // sets text in log
    public void setLogText(String text) {
        // Prepends the text, so the newest message is shown at the top of the log.
        textLog.setText(text + '\n' + textLog.getText());
    }

    // create main panel
    public JPanel createMainPanel() {

        labelLevelOne = ComponentFactory.getLabel("Ordering type");
        comboLevelOne = ComponentFactory.getComboBox();
        for (int i = 0; i < sortBy.length; i++) {
            comboLevelOne.addItem(sortBy[i]);
        }

        labelOutput = ComponentFactory.getLabel("Output Directory");
        labelInput = ComponentFactory.getLabel("Input Directory");

        fieldOutput = new FileField(false, true);
        fieldInput = new FileField(false, true);

        labelOutput
                .setToolTipText("If the output directory is not selected, the input directory will also be used as the output directory");

        mainPanel.setLayout(Layout.getGBL());

        mainPanel.add(labelLevelOne, Layout.getGBC(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(comboLevelOne, Layout.getGBC(1, 0, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(labelInput, Layout.getGBC(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(fieldInput, Layout.getGBC(1, 1, 1, 1, 10, 10, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(labelOutput, Layout.getGBC(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(fieldOutput, Layout.getGBC(1, 2, 1, 1, 10, 10, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        return mainPanel;
    }

    // creates progress panel
    public JPanel createProgressPanel() {

        progress = new JProgressBar();

        progressPanel.setLayout(Layout.getGBL());
        progressPanel.add(progress, Layout.getGBC(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return progressPanel;
    }

    // create action panel
    public JPanel createActionPanel() {

        buttonGo = ComponentFactory.getButton("Go");
        buttonStop = ComponentFactory.getButton("Stop");

        buttonGo.setMnemonic(KeyEvent.VK_G);
        buttonStop.setMnemonic(KeyEvent.VK_S);

        buttonGo.addActionListener(new StartMoveAction());
        buttonStop.addActionListener(new StopAction());

        actionPanel.add(buttonGo);
        actionPanel.add(buttonStop);

        // Stop stays disabled until moveFiles starts and enables it.
        buttonStop.setEnabled(false);

        return actionPanel;
    }

    // creates log panel
    public JPanel createLogPanel() {

        textLog = ComponentFactory.getTextArea();

        JScrollPane jsp = new JScrollPane(textLog);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsp.setPreferredSize(new Dimension(550, 300));

        textLog.setEditable(false);

        logPanel.setLayout(Layout.getGBL());
        logPanel.add(jsp, Layout.getGBC(0, 0, 7, 1, 40, 40, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return logPanel;
    }

    private class StopAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only clears the flag and resets the buttons; the worker finishes the file in hand
            // and then returns without touching the buttons again.
            OrganizeMp3UI.this.running = false;
            OrganizeMp3UI.this.buttonGo.setEnabled(true);
            OrganizeMp3UI.this.buttonStop.setEnabled(false);
        }
    }

    private class StartMoveAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            startMoveAction();

        }
    }

    // sets the background color of the frame and its direct components
    public void setBackgroundColor(Color clr) {
        setBackground(clr);
        // Failures while recoloring are ignored, because the color is only cosmetic.
        try {
            setCompBackColors(getComponents(), clr);
        } catch (Exception e) {
        }
    }

    // sets the background color of the given components
    private void setCompBackColors(Component[] comp, Color clr) {
        try {
            for (int i = 0; i < comp.length; i++) {
                comp[i].setBackground(clr);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Worker that holds the UI so it can log, drive the progress bar and read the running flag.
     * sSourceDir starts as the chosen input folder and is then rewritten to each file's parent
     * folder.
     */
    private static class OrganizeThread extends Thread {

        private OrganizeMp3UI ui;

        private String sSourceDir;
        private String sTargetDir;
        private boolean bSameTarget;
        private String[] sortBy;

        public OrganizeThread(OrganizeMp3UI ui, String[] sortBy, String sSourceDir, String sTargetDir) {

            this.ui = ui;

            // A null or empty ordering leaves every field unset, and run then returns at once.
            if (sortBy == null || sortBy.length < 1)
                return;

            this.sortBy = sortBy;
            this.sSourceDir = sSourceDir;

            // A blank or whitespace-only output selects same-target mode, in which sTargetDir
            // stays null and is never read.
            if (sTargetDir == null || sTargetDir.trim().equals("")) {
                bSameTarget = true;
            } else {
                this.sTargetDir = sTargetDir;
                bSameTarget = false;
            }
        }

        public void run() {

            if (sortBy == null) {
                return;
            }

            // The UI always passes one entry, so there is one pass; each pass lists the source
            // folder again.
            for (int i = 0; i < sortBy.length; i++) {
                ui.setLogText("> Starting process");
                // A known value sets exactly one flag. The placeholder is blocked by the UI, but
                // any other value would set none, and every file would then be logged as failed.
                start(sortBy[i].toLowerCase().equals("artist"), sortBy[i].toLowerCase().equals("album"), sortBy[i]
                        .toLowerCase().equals("genre"));
            }

            ui.setLogText("> Ending process");
        }

        // executes move
        private void start(boolean byArtist, boolean byAlbum, boolean byGenre) {

            try {
                // gets dir listing from reader.
                Vector fileListing = DirectoryReader.read(sSourceDir, true, true, "mp3");

                // A null or empty listing is only logged, and the buttons are not changed.
                if (fileListing != null && fileListing.size() >= 1) {
                    moveFiles(fileListing, byArtist, byAlbum, byGenre);
                } else {
                    ui.setLogText("No files found to organize!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ui.setLogText("Error occured;\n" + ex.toString());
            }
        }

        private void moveFiles(Vector files, boolean byArtist, boolean byAlbum, boolean byGenre) {

            MP3File mp3File = null;
            String filePath = null;

            ui.progress.setMinimum(0);
            // The maximum is the file count, so the bar is full when row reaches files.size().
            ui.progress.setMaximum(files.size());
            ui.progress.setValue(0);

            // Set before Stop is enabled, so a stop pressed from then on is not undone.
            ui.running = true;
            ui.buttonGo.setEnabled(false);
            ui.buttonStop.setEnabled(true);

            int row = 1;

            Enumeration enumer = files.elements();

            while (enumer.hasMoreElements()) {

                try {

                    // Checked before each file, so a stop takes effect between files and never
                    // during a copy.
                    if (ui.running == false) {
                        return;
                    }

                    filePath = (String) enumer.nextElement();

                    File entry = new File(filePath);

                    // Strips the name and its separator. For example, "/m/a/song.mp3" (13 chars)
                    // with the name "song.mp3" (8) gives substring(0, 4) = "/m/a". In same-target
                    // mode, the tag folder is then created there.
                    sSourceDir = filePath.substring(0, filePath.length() - 1 - entry.getName().length());

                    boolean moved = false;

                    String path = null;

                    // A file whose chosen tag is null or blank gets no path, so it stays in place
                    // and is logged as failed.
                    if (entry.isFile() && entry.isDirectory() == false) {

                        mp3File = new MP3File(filePath);

                        String album = mp3File.getAlbum();
                        String artist = mp3File.getArtist();
                        String genre = mp3File.getGenre();

                        if (byArtist && (artist != null && artist.trim().equals("") == false)) {
                            path = createDir(artist);
                            moved = moveFile(filePath, path + File.separator + entry.getName());
                        } else if (byAlbum && (album != null && album.trim().equals("") == false)) {
                            path = createDir(album);
                            moved = moveFile(filePath, path + File.separator + entry.getName());
                        } else if (byGenre && (genre != null && genre.trim().equals("") == false)) {
                            path = createDir(genre);
                            moved = moveFile(filePath, path + File.separator + entry.getName());
                        }
                    }

                    if (moved) {
                        ui.setLogText("Moved file <" + filePath + "> To <" + path + ">");
                        // The original is removed only after a copy that raised no exception.
                        entry.delete();
                    } else {
                        ui.setLogText("Failed to move file <" + filePath + ">");
                    }

                } catch (Exception e) {
                    // This also catches the IllegalArgumentException from checkInside, so a tag
                    // naming a folder outside the base is skipped and logged.
                    ui.setLogText("Error moving file <" + filePath + ">, reason:");
                    e.printStackTrace();
                } finally {
                    // Runs for skipped and failed files too; row starts at 1, so the bar shows the
                    // count of files handled so far.
                    ui.progress.setValue(row++);
                }
                // end while loop
            }

            // Reached only when the loop runs out of files; after a stop the method returns early,
            // and the Stop handler has already reset these buttons.
            ui.buttonGo.setEnabled(true);
            ui.buttonStop.setEnabled(false);

        }

        // copies file to the new location
        private boolean moveFile(String toMove, String copyTo) {

            try {

                // The two pauses make each file take at least two seconds.
                sleep(1000); // wait a second

                FileInputStream fis = new FileInputStream(toMove);
                FileOutputStream fos = new FileOutputStream(copyTo);

                // The buffer is sized from available(); only the bytes each read returns are
                // written, and the loop ends when read returns 0 or -1.
                byte[] data = new byte[fis.available()];

                int read = 0;

                do {

                    read = fis.read(data);

                    if (read != -1) {
                        fos.write(data, 0, read);
                    }

                } while (read > 0);

                sleep(1000); // wait a second

                fos.close();
                fis.close();

                // True whenever no exception occurs, and the caller uses it as its only signal
                // before deleting the source.
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        private String createDir(String dirName) {
            File entry = null;
            // Throws before any folder is made, so a rejected tag never creates a folder.
            checkInside(bSameTarget ? sSourceDir : sTargetDir, dirName);
            try {
                if (bSameTarget) {
                    entry = new File(sSourceDir);
                    // mkdir's result is ignored: it returns false when the folder already exists,
                    // which is the normal case after the first file.
                    entry.mkdir();
                    entry = new File(sSourceDir + File.separator + dirName.trim());
                    entry.mkdir();
                } else {
                    entry = new File(sTargetDir);
                    entry.mkdir();
                    entry = new File(sTargetDir + File.separator + dirName.trim());
                    entry.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the absolute path of the tag folder, and moveFiles appends the file name to
            // it.
            return entry.getAbsolutePath();
        }

        // makes sure the directory for a tag value lies within the given base directory
        private static void checkInside(String baseDir, String dirName) {
            try {
                String base = new File(baseDir).getCanonicalPath();
                // Canonical paths resolve "..", ".", and symbolic links. For example, base
                // "/music" with the tag "../x" resolves to "/x", which fails the prefix test
                // below.
                String child = new File(baseDir + File.separator + dirName.trim()).getCanonicalPath();
                // The trailing separator ensures a sibling such as "/music2" is not accepted as
                // lying inside "/music".
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                if (!child.startsWith(prefix)) {
                    throw new IllegalArgumentException("Directory name lies outside of base directory: " + dirName);
                }
            } catch (IOException e) {
                // Turns a path-resolution failure into the same exception type as a rejected name,
                // so callers handle one type.
                throw new IllegalArgumentException(e.toString());
            }
        }
    }
}

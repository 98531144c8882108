/*
 * Runs OrganizeMp3UI windows on real MP3 files made under a new folder, base. Files are moved into
 * folders named after their genre, album or artist tag. The tests reach private fields by
 * reflection. start picks the ordering type, fills the FileField text fields and clicks Go. end
 * polls the log for "> Ending process", because the run goes on in the background. Dialogs answers
 * the message boxes that bad input brings up, and the last test checks that a window's size
 * carries over to the next window.
 */
package net.sf.ixbevan.musicorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.sf.dc.Dialogs;
import net.sf.dc.console.components.FileField;
import net.sf.ixbevan.jflexsett.settings.Settings;

import org.junit.Test;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

public class OrganizeMp3UITest {

    /**
     * nanoTime gives each test instance its own folder; JUnit makes a new instance for each test
     * method.
     */
    private final File base = new File("mp3-" + System.nanoTime());
    private OrganizeMp3UI ui;

    private Object get(String name) throws Exception {
        // Reads a field of the current window ui, so start or a constructor call must set ui
        // first.
        Field f = OrganizeMp3UI.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ui);
    }

    private String log() throws Exception {
        return ((JTextArea) get("textLog")).getText();
    }

    /** An mp3 of ten silent frames under base, tagged unless genre is null. */
    private File mp3(String path, String genre, String album) throws Exception {
        File f = new File(base, path);
        f.getParentFile().mkdirs();
        File raw = new File(base, "raw");
        // Ten blocks of 417 bytes, each beginning with the same three header bytes and otherwise
        // zero.
        byte[] b = new byte[4170];
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
        }
        FileOutputStream out = new FileOutputStream(raw);
        out.write(b);
        out.close();
        // The raw frames are written first so Mp3File can parse them, then saved with the tag to
        // the final path, and the raw file is deleted.
        Mp3File m = new Mp3File(raw.getPath());
        if (genre != null) {
            ID3v2 tag = new ID3v24Tag();
            tag.setGenreDescription(genre);
            tag.setAlbum(album);
            tag.setArtist("Art");
            m.setId3v2Tag(tag);
        }
        m.save(f.getPath());
        raw.delete();
        return f;
    }

    /** Fills a new window in and presses Go. */
    private void start(String type, File in, File out) throws Exception {
        ui = new OrganizeMp3UI();
        ((JComboBox) get("comboLevelOne")).setSelectedItem(type);
        Field text = FileField.class.getDeclaredField("text");
        text.setAccessible(true);
        ((JTextField) text.get(get("fieldInput"))).setText(in.getPath());
        ((JTextField) text.get(get("fieldOutput"))).setText(out == null ? "" : out.getPath());
        ((JButton) get("buttonGo")).doClick();
    }

    /** Waits for the run's end; the log. */
    private String end() throws Exception {
        // Polls for up to 300 × 100 ms = 30 s.
        for (int i = 0; i < 300 && log().indexOf("> Ending process") < 0; i++) {
            Thread.sleep(100);
        }
        // The log is the failure message, so a timeout shows what the run wrote.
        assertTrue(log(), log().indexOf("> Ending process") >= 0);
        return log();
    }

    private String run(String type, File in, File out) throws Exception {
        start(type, in, out);
        return end();
    }

    private int progress() throws Exception {
        return ((JProgressBar) get("progress")).getValue();
    }

    @Test
    public void movesEachMp3IntoTheFolderOfItsTag() throws Exception {
        String[] types = { "genre", "album", "artist" };
        String[] tags = { "Rock", "Alb", "Art" };
        for (int i = 0; i < 3; i++) {
            File a = mp3(types[i] + "/a.mp3", "Rock", "Alb");
            // b lies one folder deeper, so the run must look into subfolders.
            File b = mp3(types[i] + "/sub/b.mp3", "Rock", "Alb");
            File out = new File(base, "out" + i);
            assertTrue(run(types[i], a.getParentFile(), out).indexOf("Moved file <" + b) >= 0);
            // Both files land directly in out/<tag>, without their subfolder.
            assertTrue(new File(out, tags[i] + "/a.mp3").isFile() && new File(out, tags[i] + "/b.mp3").isFile());
            assertFalse(a.exists() || b.exists());
            // The progress bar counts one step per moved file, 2 here.
            assertEquals(2, progress());
        }
    }

    @Test
    public void leavesFilesWithoutTheTagAndOtherFiles() throws Exception {
        File txt = new File(base, "notes.txt");
        base.mkdirs();
        txt.createNewFile();
        // A folder holding only a text file has nothing to organize.
        assertTrue(run("genre", base, null).indexOf("No files found to organize!") >= 0);
        File a = mp3("a.mp3", null, null);
        // An untagged MP3 has no genre, so its move fails and it stays in place.
        assertTrue(run("genre", base, null).indexOf("Failed to move file <" + a + ">") >= 0);
        assertTrue(a.isFile() && txt.isFile());
        // base still holds only notes.txt and a.mp3, so no tag folder was made.
        assertEquals(2, base.list().length);
    }

    @Test
    public void withoutOutputFolderTheTagFoldersAreMadeBesideTheFiles() throws Exception {
        String album = base.getName();
        mp3("a.mp3", "Jazz", album);
        mp3("sub/b.mp3", "Jazz", album);
        run("album", base, null);
        // Without an output folder, each file gets a tag folder inside its own folder.
        assertTrue(new File(base, album + "/a.mp3").isFile() && new File(base, "sub/" + album + "/b.mp3").isFile());
        assertFalse(new File(File.listRoots()[0], album).exists());
    }

    @Test
    public void withoutOrderingTypeOrValidInputAMessageShows() throws Exception {
        File a = mp3("a.mp3", "Rock", "Alb");
        Dialogs d = Dialogs.answer("OK");
        // A blank ordering type brings up the "select ordering type" message.
        start(" ", base, null);
        assertTrue(d.await().indexOf("Please select ordering type") >= 0);
        d = Dialogs.answer("OK");
        start("genre", new File(base, "none"), null);
        assertTrue(d.await().indexOf("Please select a valid input") >= 0);
        d = Dialogs.answer("OK");
        // An empty path counts as invalid input, like a folder that does not exist.
        start("genre", new File(""), null);
        assertTrue(d.await().indexOf("Please select a valid input") >= 0);
        // Gives any run half a second to have started before checking that nothing moved.
        Thread.sleep(500);
        assertTrue(a.isFile());
        assertEquals(1, base.list().length);
    }

    @Test
    public void refusesATagLeadingOutOfTheFolder() throws Exception {
        // The album "../esc" would lead outside the output folder.
        File a = mp3("in/a.mp3", "Rock", "../esc");
        assertTrue(run("album", a.getParentFile(), new File(base, "out")).indexOf("Error moving file <" + a) >= 0);
        assertTrue(a.isFile());
        assertFalse(new File(base, "esc").exists());
    }

    @Test
    public void stopEndsTheRunBeforeTheNextFile() throws Exception {
        mp3("a.mp3", "Rock", "Alb");
        mp3("b.mp3", "Rock", "Alb");
        start("genre", base, null);
        JButton stop = (JButton) get("buttonStop");
        // Waits up to 100 × 50 ms = 5 s for Stop to be enabled, meaning the run has begun.
        for (int i = 0; i < 100 && !stop.isEnabled(); i++) {
            Thread.sleep(50);
        }
        // the first file takes two seconds
        Thread.sleep(500);
        // Stop is pressed while the first file is still being handled; that file finishes and the
        // second is left.
        stop.doClick();
        end();
        assertTrue(((JButton) get("buttonGo")).isEnabled());
        // Rock holds the one moved file, and base holds Rock plus the unmoved b.mp3.
        assertEquals(1, new File(base, "Rock").list().length);
        assertEquals(2, base.list().length);
    }

    @Test
    public void keepsTheWindowSizeForTheNextWindow() throws Exception {
        Dimension old = Settings.getValueAsDimension("Music_Organizer_View_Size");
        Dimension size = new Dimension(old.width + 13, old.height + 7);
        ui = new OrganizeMp3UI();
        ui.setSize(size);
        // The closing event is what stores the size that the next window opens with.
        ui.dispatchEvent(new WindowEvent(ui, WindowEvent.WINDOW_CLOSING));
        assertEquals(size, new OrganizeMp3UI().getSize());
        // Restores the saved size for later runs.
        Settings.setValue("Music_Organizer_View_Size", old);
    }
}

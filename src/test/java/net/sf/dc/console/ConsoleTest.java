/*
 * Drives the running console end to end through its panels, menus and dialogs against a live
 * database. The main frame and its search and insert panels are started once and shared by all
 * tests. Modal dialogs are answered by a Dialogs thread started before the action that opens them,
 * and settle waits for queued queries and pending events before anything is checked. Each test
 * builds titles from the current time, so records left by other tests never match its searches.
 */
package net.sf.dc.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import net.sf.dc.Dialogs;
import net.sf.dc.console.components.DCTableCellRenderer;
import net.sf.dc.core.DataCrow;
import net.sf.dc.core.objects.DCCollection;
import net.sf.dc.core.objects.Requestor;
import net.sf.dc.core.objects.RequestorCollection;
import net.sf.dc.db.Database;
import net.sf.dc.db.DatabaseTest;
import net.sf.dc.messages.MessagesWriter;
import net.sf.ixbevan.util.SwingUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleTest {

    /**
     * Typed into the login dialog; the closing test expects a database script file under this
     * name.
     */
    static final String name = "console" + System.currentTimeMillis();
    static TablePanel search;
    static TablePanel insert;

    /** Starts the console as its main does, the login dialog answered with OK. */
    @BeforeClass
    public static void start() throws Exception {
        // The console is started only once per JVM, whichever test class runs first.
        if (DataCrow.mainFrame == null) {
            Field connection = Database.class.getDeclaredField("connection");
            connection.setAccessible(true);
            // Database's private static connection is set to null by reflection before main runs,
            // so main starts with no connection left open.
            connection.set(null, null);
            Dialogs.answer("OK", name);
            DataCrow.main(new String[0]);
        }
        search = DataCrow.mainFrame.getTablePanel(TableSearchPanel.class);
        insert = DataCrow.mainFrame.getTablePanel(TableInsertPanel.class);
    }

    static void press(Container c, String text) {
        ((AbstractButton) Dialogs.find(c, AbstractButton.class, text)).doClick();
    }

    /** Waits until the queue has run what it holds and the event thread has done its work. */
    static void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // A select that matches nothing, queued behind all earlier work; because the queue runs
        // items in order, its requestor fires only after everything before it has run.
        DataCrow.database.runQuery("SELECT ID FROM MOVIES WHERE ID = ''", new RequestorCollection(new Requestor() {
            public void requestCompleted(LinkedList records) {
                done.countDown();
            }
        }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // An empty task run on the event thread returns only after the events already queued, such
        // as table updates from the query results, have been handled.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Searches through the search panel; the number of rows found. */
    static int search(String title) throws Exception {
        ((JTextField) Dialogs.find(search, JTextField.class, null)).setText(title);
        press(search, "Search");
        settle();
        return search.tableModel.getRowCount();
    }

    /**
     * Stores the titles directly through the database, bypassing the panels, with no requestors.
     */
    static void store(String[] titles) throws Exception {
        DCCollection movies = new DCCollection();
        for (int i = 0; i < titles.length; i++) {
            movies.add(DatabaseTest.movie(titles[i], ""));
        }
        DataCrow.database.insertCollection(movies, null);
        settle();
    }

    @Test
    public void insertPanelAddsRemovesAndSavesRows() throws Exception {
        String t = "Ins" + System.currentTimeMillis();
        // Three empty rows; the first two get titles, so the selected-row removal and the
        // no-selection removal can be told apart.
        for (int i = 0; i < 3; i++) {
            press(insert, "Add row");
        }
        insert.tableModel.setValueAt(t + "a", 0, 1);
        insert.tableModel.setValueAt(t + "b", 1, 1);
        insert.table.setRowSelectionInterval(1, 1);
        press(insert, "Remove row");
        // With nothing selected, Remove row takes the last row: of a, b and the empty row, b went
        // first, then the empty row, leaving only a.
        insert.table.clearSelection();
        press(insert, "Remove row");
        assertEquals(1, insert.tableModel.getRowCount());
        press(insert, "Add row");
        insert.tableModel.setValueAt(t + "c", 1, 1);
        press(insert, "Save");
        settle();
        assertEquals(0, insert.tableModel.getRowCount());
        // Both a and c were stored, and the digits-only ID shows the key came from the unique-ID
        // helper, which is at least the millisecond clock value.
        assertEquals(2, search(t));
        assertTrue(search.tableModel.getValueAt(0, 0).toString().matches("\\d{13,}"));

        press(insert, "Add row");
        press(insert, "Add row");
        insert.table.setRowSelectionInterval(0, 0);
        press(insert, "Remove row");
        press(insert, "Add row");
        // After the first row is removed and one added, looking up the new row's ID must give its
        // current position, 1.
        assertEquals(1, insert.getRowNumberWithID(insert.tableModel.getValueAt(1, 0).toString()));
        insert.tableModel.setValueAt(t + "d", 0, 1);
        Dialogs refused = Dialogs.answer("OK");
        press(insert, "Save");
        // Row numbers in the message start at 1, so an untitled second row is reported as row 2.
        assertTrue(refused.await().contains("Row 2 lacks"));
        insert.tableModel.setValueAt(t + "A", 1, 1);
        refused = Dialogs.answer("OK");
        press(insert, "Save");
        // The title differs from the stored one only in case, yet it is refused as a duplicate.
        assertTrue(refused.await().contains("Row 2 is already stored"));
        assertEquals(2, insert.tableModel.getRowCount());
        press(insert, "Clear");
        // Still two found: a refused save stores none of the rows, not even the valid first one.
        assertEquals(2, search(t));
    }

    @Test
    public void searchFillsTableOrderedByTitle() throws Exception {
        String t = "Srch" + System.currentTimeMillis();
        store(new String[] {t + "b", t + "a", "other"});
        // Searching with the lowercase title still finds both, and the row not containing it is
        // left out.
        assertEquals(2, search(t.toLowerCase()));
        // Stored b first and a second, yet a comes first, so results are ordered by title.
        assertEquals(t + "a", search.tableModel.getValueAt(0, 1));
        assertEquals("2 records found", search.labelStatus.getText());
        // An empty search returns every stored movie, as many as a direct select of all IDs.
        assertEquals(DataCrow.database.runQueryDirect("SELECT ID FROM MOVIES").size(), search(""));
    }

    @Test
    public void editsAreSavedAndClearForgetsThem() throws Exception {
        String t = "Edit" + System.currentTimeMillis();
        store(new String[] {t});
        search(t);
        search.table.setRowSelectionInterval(0, 0);
        search.tableModel.setValueAt("1999", 0, 2);
        press(search, "Save");
        search(t);
        assertEquals("1999", search.tableModel.getValueAt(0, 2));
        search.table.setRowSelectionInterval(0, 0);
        search.tableModel.setValueAt("2000", 0, 2);
        // The table is left with an unsaved model change and a pending editor value, so Clear has
        // both to discard.
        search.table.editCellAt(0, 2);
        ((JTextField) search.table.getEditorComponent()).setText("2001");
        press(search, "Clear");
        assertEquals(0, search.tableModel.getRowCount());
        press(search, "Save");
        search(t);
        // The year stays 1999, so neither the model change nor the editor text survived the Clear.
        assertEquals("1999", search.tableModel.getValueAt(0, 2));
    }

    @Test
    public void deleteRemovesSelectedRecords() throws Exception {
        String t = "Del" + System.currentTimeMillis();
        store(new String[] {t + "a", t + "b"});
        search(t);
        search.table.setRowSelectionInterval(0, 0);
        Rectangle cell = search.table.getCellRect(1, 1, true);
        // A right-button release counted as a popup trigger inside row 1 must move the selection
        // from row 0 to that row alone.
        search.table.dispatchEvent(new MouseEvent(search.table, MouseEvent.MOUSE_RELEASED, 0, 0,
                cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
        assertEquals(1, search.table.getSelectedRows().length);
        assertEquals(1, search.table.getSelectedRow());
        search.popupMenu.menuDelete.doClick();
        search.popupMenu.setVisible(false);
        assertEquals(1, search.tableModel.getRowCount());
        // The model dropped the row at once, and a new search shows the deletion was stored,
        // leaving a.
        assertEquals(1, search(t));
        assertEquals(t + "a", search.tableModel.getValueAt(0, 1));
    }

    @Test
    public void updateAllFillsTypedColumnsOfEveryRow() throws Exception {
        String t = "All" + System.currentTimeMillis();
        store(new String[] {t + "a", t + "b"});
        search(t);
        // Tab-separated parts fill the dialog's text fields in order; the empty parts leave the
        // first, second and fourth as they are, so only year and genre are set.
        Dialogs.answer("OK", "\t\t2001\t\tWestern");
        search.popupMenu.menuUpdateAll.doClick();
        press(search, "Save");
        assertEquals(2, search(t));
        for (int row = 0; row < 2; row++) {
            assertEquals(t + (row == 0 ? "a" : "b"), search.tableModel.getValueAt(row, 1));
            assertEquals("2001", search.tableModel.getValueAt(row, 2));
            assertEquals("Western", search.tableModel.getValueAt(row, 4));
        }
    }

    @Test
    public void fieldSelectorHidesColumnsInBothPanelsUntilCheckedAgain() throws Exception {
        // Toggles the Year checkbox and then presses OK; no text is typed in either step.
        Dialogs.answer(new String[] {"Year", "OK"}, new String[2]);
        search.popupMenu.menuFieldSelector.doClick();
        assertEquals(5, search.table.getColumnCount());
        assertEquals(5, insert.table.getColumnCount());
        ObjectInputStream in = new ObjectInputStream(new FileInputStream("data/settings.dat"));
        // The hidden fields saved to the settings file list Year's model column, 2.
        assertEquals(2, ((int[]) ((Hashtable) in.readObject()).get("Movie_Hidden_Fields"))[0]);
        in.close();
        MainFrame first = DataCrow.mainFrame;
        // A freshly built frame reading the hidden fields from the settings hides the same column;
        // the first frame is put back afterwards.
        DataCrow.mainFrame = new MainFrame();
        MainFrame.setHiddenFields();
        assertEquals(5, DataCrow.mainFrame.getTablePanel(TableSearchPanel.class).table.getColumnCount());
        DataCrow.mainFrame.dispose();
        DataCrow.mainFrame = first;

        Dialogs.answer(new String[] {"Year", "OK"}, new String[2]);
        // Checking Year again through the insert panel's selector shows the column in both panels.
        insert.popupMenu.menuFieldSelector.doClick();
        assertEquals(6, search.table.getColumnCount());
        assertEquals(6, insert.table.getColumnCount());
    }

    @Test
    public void openRecordEditsAndLocatesItsRow() throws Exception {
        String t = "Open" + System.currentTimeMillis();
        store(new String[] {t});
        search(t);
        search.table.clearSelection();
        Dialogs none = Dialogs.answer("OK");
        search.popupMenu.menuOpen.doClick();
        // Opening with no row selected only shows a message asking for a row.
        assertTrue(none.await().contains("select a row"));

        search.table.setRowSelectionInterval(0, 0);
        // A double-click in the first row opens that record.
        search.table.dispatchEvent(new MouseEvent(search.table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
        search.table.clearSelection();
        Dialogs.answer("Locate").await();
        // Locate selects the record's row again after the selection was cleared.
        assertEquals(0, search.table.getSelectedRow());
        // Sets the third field of the record dialog and saves; the dialog's texts include the
        // title, and the table row takes the new year before the panel is saved.
        assertTrue(Dialogs.answer("Save", "\t\t1985").await().contains(t));
        assertEquals("1985", search.tableModel.getValueAt(0, 2));
        press(search, "Save");
        search(t);
        assertEquals("1985", search.tableModel.getValueAt(0, 2));
    }

    @Test
    public void tableMarksRequiredHeadersAndMenuOpensLogAndOrganizer() throws Exception {
        assertTrue(search.table.getCellRenderer(0, 1) instanceof DCTableCellRenderer);
        // The title column's header is red while the year column's is not.
        assertEquals(Color.RED, ((DefaultTableCellRenderer) search.table.getColumnModel().getColumn(1).getHeaderRenderer()).getForeground());
        assertFalse(Color.RED.equals(((DefaultTableCellRenderer) search.table.getColumnModel().getColumn(2).getHeaderRenderer()).getForeground()));

        // A failing query is run so the log holds an error line to check.
        DataCrow.database.runQueryDirect("SELECT NO_SUCH_COLUMN FROM MOVIES");
        DataCrow.mainFrame.getJMenuBar().getMenu(0).getItem(0).doClick();
        assertTrue(MessagesWriter.logForm.isShowing());
        assertTrue(MessagesWriter.logForm.getText().contains("SELECT  ID, TITLE"));
        // Errors carry the ERROR prefix that Messages adds for level 5.
        assertTrue(MessagesWriter.logForm.getText().contains("ERROR: java.sql.SQLException: Column not found"));
        MessagesWriter.logForm.setVisible(false);

        DataCrow.mainFrame.getJMenuBar().getMenu(0).getItem(1).doClick();
        // The second menu item opens a window that becomes the root frame, with a Go button.
        assertTrue(Dialogs.find(SwingUtil.getRootFrame(), AbstractButton.class, "Go").isShowing());
        SwingUtil.getRootFrame().dispose();
    }

    @Test
    public void closingShutsTheDatabaseDownWithWhatWasSaved() throws Exception {
        String t = "Close" + System.currentTimeMillis();
        store(new String[] {t});
        // Allows everything except exit, so the exit triggered by closing the window surfaces here
        // as an exception carrying its status.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            DataCrow.mainFrame.dispatchEvent(new WindowEvent(DataCrow.mainFrame, WindowEvent.WINDOW_CLOSING));
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later code can exit normally again.
            System.setSecurityManager(null);
        }
        // The record stored before closing is in the database's script file, so shutdown wrote it
        // to disk.
        assertTrue(new String(Files.readAllBytes(new File("data", name + ".script").toPath())).contains(t));
        // Reopening the database under the same name finds the record again.
        DataCrow.database = DatabaseTest.open(name);
        assertEquals(1, search(t));
    }
}

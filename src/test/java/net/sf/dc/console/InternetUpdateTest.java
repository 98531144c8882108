/*
 * Runs the console's IMDB and Amazon update menus against a local HTTP server from
 * MovieServicesStandIn, which answers from movies.txt. Before each test, prepare writes that
 * server's URLs into Settings, stores two titles, searches for them and selects both rows of the
 * shared ConsoleTest.search panel. The tests then check the table cells, the dialog texts that
 * Dialogs answers and awaits, the cached cover file and the PDF report.
 */
package net.sf.dc.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import net.sf.dc.Dialogs;
import net.sf.dc.stubs.MovieServicesStandIn;
import net.sf.ixbevan.jflexsett.settings.Settings;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

public class InternetUpdateTest {

    @BeforeClass
    public static void start() throws Exception {
        ConsoleTest.start();
    }

    /** Stores the title and the unknown title Nope, finds them and selects both; the stand-in runs. */
    private static HttpServer prepare(String title) throws Exception {
        // Port 0 makes the system pick a free port; the socket is closed at once so the HTTP
        // server can bind that port.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        Settings.setValue("Imdb_Url", "http://localhost:" + port + "/imdb");
        Settings.setValue("Amazon_Url", "http://localhost:" + port + "/amazon");
        // The title with " Nope" appended has no line in movies.txt, so the server answers 404 for
        // it.
        ConsoleTest.store(new String[] {title + " Nope", title});
        ConsoleTest.search(title);
        // Later asserts expect row 0 to hold the plain title and row 1 the " Nope" title.
        ConsoleTest.search.table.setRowSelectionInterval(0, 1);
        return MovieServicesStandIn.start(port, "../../stubs/movies.txt");
    }

    @Test
    public void imdbUpdateFillsFoundTitlesOnly() throws Exception {
        HttpServer server = prepare("Alien");
        TablePanel panel = ConsoleTest.search;
        // The answer is queued before the click so the not-found dialog closes by itself and its
        // text can be awaited.
        Dialogs notFound = Dialogs.answer("OK");
        panel.popupMenu.menuIMDB.doClick();
        assertTrue(notFound.await().contains("Not found: Alien Nope"));
        ConsoleTest.settle();
        assertEquals("1979", panel.tableModel.getValueAt(0, 2));
        assertEquals("Ridley Scott", panel.tableModel.getValueAt(0, 3));
        assertEquals("Science fiction", panel.tableModel.getValueAt(0, 4));
        // The unknown title's year cell stays empty, so only the found row was filled.
        assertEquals("", panel.tableModel.getValueAt(1, 2));
        // Saving and searching again shows that the year was written to the database and not only
        // to the table model.
        ConsoleTest.press(panel, "Save");
        ConsoleTest.search("Alien");
        assertEquals("1979", panel.tableModel.getValueAt(0, 2));

        // With no row selected the update asks the user to select rows instead of querying.
        panel.table.clearSelection();
        Dialogs none = Dialogs.answer("OK");
        panel.popupMenu.menuIMDB.doClick();
        assertTrue(none.await().contains("select the rows"));

        // Once the server is stopped, the next update cannot connect and reports "could not be
        // reached".
        server.stop(0);
        panel.table.setRowSelectionInterval(0, 0);
        Dialogs down = Dialogs.answer("OK");
        panel.popupMenu.menuIMDB.doClick();
        assertTrue(down.await().contains("could not be reached"));
    }

    @Test
    public void amazonUpdateCachesCoverAndPdfExportWritesRows() throws Exception {
        HttpServer server = prepare("Vertigo");
        TablePanel panel = ConsoleTest.search;
        panel.table.setRowSelectionInterval(0, 0);
        panel.popupMenu.menuAmazon.doClick();
        // Waits up to 100 × 100 ms = 10 s for column 5 to hold a .jpg path, because the update
        // runs in the background.
        for (int i = 0; i < 100 && !panel.tableModel.getValueAt(0, 5).toString().endsWith(".jpg"); i++) {
            Thread.sleep(100);
        }
        server.stop(0);
        File cover = new File(panel.tableModel.getValueAt(0, 5).toString());
        // The downloaded cover is kept as a local file under data/images.
        assertEquals(new File("data", "images").getAbsoluteFile(), cover.getParentFile());
        assertTrue(cover.exists());

        File pdf = new File("export.pdf").getAbsoluteFile();
        // Answers the save dialog with the PDF's path, so the report is written there.
        Dialogs.answer("Save", pdf.getPath());
        panel.popupMenu.menuReportPdf.doClick();
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        assertTrue(text.contains("Title") && text.contains("Director"));
        // Whitespace is stripped so the cover file name still matches if the extracted text breaks
        // it across lines.
        assertTrue(text.contains("Vertigo Nope") && text.replaceAll("\\s", "").contains(cover.getName()));
    }
}

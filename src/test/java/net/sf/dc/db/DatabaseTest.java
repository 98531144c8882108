/*
 * Tests Database on HSQLDB files under data/. It covers creating or extending the MOVIES table,
 * the query queue that reports each finished request, batch work on collections, connecting
 * through an HSQLDB server after a failed address, and upgrading an old script. The test is its
 * own Requestor: requestCompleted puts each result list in a blocking queue, and next takes them
 * out in the order they were told. open clears Database's static connection by reflection and
 * answers the login dialog with a database name. unique appends the current time, so each test
 * works on its own database files.
 */
package net.sf.dc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.dc.Dialogs;
import net.sf.dc.core.modules.DCModules;
import net.sf.dc.core.objects.DCCollection;
import net.sf.dc.core.objects.DCObject;
import net.sf.dc.core.objects.Requestor;
import net.sf.dc.core.objects.RequestorCollection;
import net.sf.dc.messages.MessagesWriter;

import org.hsqldb.Server;
import org.junit.Test;

public class DatabaseTest implements Requestor {

    /**
     * Filled by whichever thread completes requests and read by the test thread, which blocks in
     * next until a result arrives.
     */
    private final LinkedBlockingQueue told = new LinkedBlockingQueue();

    public void requestCompleted(LinkedList records) {
        told.add(records);
    }

    private LinkedList next() throws InterruptedException {
        // Waits at most 10 s for each result; null means no requestor was told in time.
        LinkedList records = (LinkedList) told.poll(10, TimeUnit.SECONDS);
        assertTrue("requestor told", records != null);
        return records;
    }

    /** A new Database on a fresh connection, the login dialog answered with the name. */
    public static Database open(String name) throws Exception {
        Field connection = Database.class.getDeclaredField("connection");
        connection.setAccessible(true);
        // Clearing the static field makes the next Database connect anew instead of reusing the
        // previous connection.
        connection.set(null, null);
        // The login answer is queued before the constructor, which shows the login dialog.
        Dialogs.answer("OK", name);
        return new Database();
    }

    public static DCObject movie(String title, String year) {
        DCObject dcobj = DCModules.getModule(0).getDataCrowObject();
        // Field 1 is the title and field 2 the year throughout these tests.
        dcobj.setValue(1, title);
        dcobj.setValue(2, year);
        return dcobj;
    }

    private static String unique(String name) {
        return name + System.currentTimeMillis();
    }

    @Test
    public void createsTableThenAddsMissingColumns() throws Exception {
        open(unique("created"));
        // A new database has no MOVIES table, and the log reports that it was not found.
        assertTrue(MessagesWriter.logForm.getText().contains("Table MOVIES not found"));

        String name = unique("old");
        // Builds an older database by hand with only ID and TITLE; SHUTDOWN writes and closes it
        // before Database opens the same files.
        Connection c = DriverManager.getConnection("jdbc:hsqldb:./data/" + name, "sa", "");
        c.createStatement().execute("CREATE TABLE MOVIES (ID VARCHAR(50), TITLE VARCHAR(255))");
        c.createStatement().execute("SHUTDOWN");
        Database db = open(name);
        assertTrue(MessagesWriter.logForm.getText().contains("Table MOVIES lacks columns"));
        // The select succeeds only if DIRECTOR and COVER were added to the existing table.
        assertEquals(0, db.runQueryDirect("SELECT DIRECTOR, COVER FROM MOVIES").size());
    }

    @Test
    public void queueRunsQueriesInOrderAndTellsRequestors() throws Exception {
        Database db = open(unique("queue"));
        RequestorCollection rc = new RequestorCollection(this);
        DCObject alien = movie("Alien", "1979");
        db.insertValues(alien, rc);
        // The apostrophe in this title has to survive being inserted and later searched.
        db.insertValues(movie("O'Brien", "2000"), rc);
        alien.setValue(2, "1980");
        db.updateValues(alien, rc);
        db.searchValues(movie("lie", ""), null, rc);
        db.searchValues(movie("lie", ""), new QueryOptions(null, true, true), rc);
        db.searchValues(movie("o'b", "1980"), new QueryOptions("TITLE", false, false), rc);
        db.deleteValues(alien, rc);
        db.runQuery("SELECT ID, TITLE, YEAR FROM MOVIES", rc);
        // Results come back in queue order; the first three, for the two inserts and the update,
        // are only taken off.
        next();
        next();
        next();
        // The plain search for "lie" matches only Alien, whose year already reads 1980, so the
        // update ran before it.
        LinkedList found = next();
        assertEquals(1, found.size());
        assertEquals("1980", ((DCObject) found.getFirst()).getValue(2));
        // The same search with options (null, true, true) returns nothing.
        assertEquals(0, next().size());
        // With options ("TITLE", false, false) the template "o'b"/1980 returns both movies, Alien
        // first, then O'Brien.
        found = next();
        assertEquals(2, found.size());
        assertEquals("Alien", ((DCObject) found.get(0)).getValue(1));
        assertEquals("O'Brien", ((DCObject) found.get(1)).getValue(1));
        // This result belongs to the delete of Alien.
        next();
        // After the delete, the plain select finds only O'Brien.
        found = next();
        assertEquals(1, found.size());
        assertEquals("O'Brien", ((DCObject) found.getFirst()).getValue(1));
    }

    @Test
    public void collectionsRunAsBatchesAndTellOnce() throws Exception {
        Database db = open(unique("batch"));
        RequestorCollection rc = new RequestorCollection(this);
        DCCollection movies = new DCCollection();
        movies.add(movie("One", "1"));
        movies.add(movie("Two", "2"));
        movies.add(movie("Three", "3"));
        db.insertCollection(movies, rc);
        // Each collection operation is reported with a single message, not one per object.
        next();
        // A template with empty title and year returns all three rows.
        assertEquals(3, db.runQueryDirect(movie("", "")).size());
        ((DCObject) movies.get(0)).setValue(2, "11");
        ((DCObject) movies.get(1)).setValue(2, "22");
        db.updateCollection(movies, rc);
        next();
        // After the batch update, only Two has the year 22.
        assertEquals(1, db.runQueryDirect("SELECT ID, YEAR FROM MOVIES WHERE YEAR = '22'").size());
        // Three is removed from the collection, so the delete removes only One and Two.
        movies.remove(2);
        db.deleteCollection(movies, rc);
        next();
        // No further message comes within half a second, so each batch was reported exactly once.
        assertNull(told.poll(500, TimeUnit.MILLISECONDS));
        // A hand-built Query selecting ID and TITLE from MOVIES with no condition.
        LinkedList rest = db.runQueryDirect(new Query(new QueryWhat(new String[] {"ID", "TITLE"}, "MOVIES"), null, null, Query._SELECT, null, null));
        assertEquals("Three", ((DCObject) rest.getFirst()).getValue(1));
        // The unclosed ResultSet is the caller's to close.
        ResultSet rs = db.runQueryDirectUnclosed("SELECT TITLE FROM MOVIES");
        assertTrue(rs.next());
        assertEquals("Three", rs.getString(1));
        rs.close();

        DCObject stored = (DCObject) rest.getFirst();
        // The stored object counts as unique against itself, "three" clashes with "Three" despite
        // the case, and an unused title is unique.
        assertTrue(db.uniqueValues(stored, true));
        assertFalse(db.uniqueValues(movie("three", ""), true));
        assertTrue(db.uniqueValues(movie("Four", ""), true));
    }

    @Test
    public void reachesServerAfterOneThatCannotBeReachedAndLeavesItRunning() throws Exception {
        // Two free ports; a server is started only on the first, so addresses on the second cannot
        // be reached.
        int[] ports = new int[2];
        for (int i = 0; i < 2; i++) {
            ServerSocket s = new ServerSocket(0);
            ports[i] = s.getLocalPort();
            s.close();
        }
        Server server = new Server();
        server.setPort(ports[0]);
        server.setDatabaseName(0, "srv");
        server.setDatabasePath(0, "file:data/" + unique("srv"));
        server.setSilent(true);
        // Keeps the server from exiting the JVM when it stops.
        server.setNoSystemExit(true);
        server.start();
        try {
            Field connection = Database.class.getDeclaredField("connection");
            connection.setAccessible(true);
            connection.set(null, null);
            // The answers are, in order: log in at the unreachable port, OK to the error, then log
            // in at the running server.
            Dialogs answers = Dialogs.answer(new String[] {"OK", "OK", "OK"},
                new String[] {"//localhost:" + ports[1] + "/srv", null, "//localhost:" + ports[0] + "/srv"});
            Database db = new Database();
            assertTrue(answers.await().contains("server could not be reached"));
            // The flag shows that the connection went through the server and not to local files.
            assertTrue(DatabaseConnection.bServerConnection);
            assertEquals(0, db.runQueryDirect(movie("", "")).size());
            Database.close();
            // A new JDBC connection after Database.close still works, so closing left the server
            // running.
            DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + ports[0] + "/srv", "sa", "").close();
        } finally {
            // Stops the server even when an assert fails.
            server.stop();
        }
    }

    @Test
    public void upgradesLongvarcharScriptOnlyWhenConfirmed() throws Exception {
        String name = unique("v17");
        // Writes an HSQLDB 1.7.1 database by hand, with title and year as LONGVARCHAR and one row,
        // "Old".
        File script = new File("data", name + ".script");
        FileWriter w = new FileWriter(script);
        w.write("CREATE TABLE MOVIES(ID VARCHAR(50),TITLE LONGVARCHAR,YEAR LONGVARCHAR,DIRECTOR VARCHAR(255),GENRE VARCHAR(255),COVER VARCHAR(1000))\n"
            + "CREATE USER SA PASSWORD \"\"\nGRANT DBA TO SA\nINSERT INTO MOVIES VALUES('1','Old','1950','','','')\n");
        w.close();
        w = new FileWriter(new File("data", name + ".properties"));
        w.write("version=1.7.1\nmodified=no\n");
        w.close();

        // The first connect answers No to the upgrade question; connect returns null and no backup
        // script is made.
        Dialogs.answer(new String[] {"OK", "No"}, new String[] {name, null});
        assertNull(DatabaseConnection.connect());
        assertFalse(new File("data", name + ".script.bck").exists());

        Field connection = Database.class.getDeclaredField("connection");
        connection.setAccessible(true);
        connection.set(null, null);
        // The second attempt answers Yes; a .script.bck backup is written and the old row can be
        // read.
        Dialogs.answer(new String[] {"OK", "Yes", "OK"}, new String[] {name, null, null});
        Database db = new Database();
        assertTrue(new File("data", name + ".script.bck").exists());
        // Searching "old" finds "Old" regardless of case.
        assertEquals("Old", ((DCObject) db.runQueryDirect(movie("old", "")).getFirst()).getValue(1));

        Properties p = new Properties();
        FileInputStream in = new FileInputStream(new File("data", name + ".properties"));
        p.load(in);
        in.close();
        // HSQLDB 1.8 drops sql.compare_in_locale, which it no longer knows, when it opens the files
        assertEquals("10000", p.getProperty("runtime.gc_interval"));
    }
}

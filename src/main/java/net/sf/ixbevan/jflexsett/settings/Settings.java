/*
 * Keeps the program's settings in one static table, filled with defaults when the class loads and
 * then overlaid with any table saved in data/settings.dat. Reads go straight to the table and cast
 * the value to the type asked for. Every setValue rewrites the whole table to the file, so the
 * next start sees it.
 */
package net.sf.ixbevan.jflexsett.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * The settings of the program: typed values with a default for every key that is read. The
 * values set are kept in data/settings.dat and read back at the next start.
 */
public class Settings {

    private static final File file = new File("data", "settings.dat");
    private static final Hashtable values = new Hashtable();

    static {
        // The defaults go in before the saved file is read, so saved values override them and keys
        // missing from the file keep their default.
        values.put("Database_Driver", "org.hsqldb.jdbcDriver");
        values.put("Connection_String", "dc");
        values.put("Background_Color", new Color(238, 238, 238));
        values.put("Odd_Row_color", new Color(255, 255, 255));
        values.put("Even_Row_color", new Color(230, 236, 248));
        values.put("Show_Table_Tooltip", Boolean.TRUE);
        values.put("Music_Organizer_View_Size", new Dimension(600, 500));
        values.put("Movie_Hidden_Fields", new int[0]);
        values.put("Imdb_Url", "http://localhost:8321/imdb");
        values.put("Amazon_Url", "http://localhost:8321/amazon");
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            // putAll merges rather than replaces, so defaults added later still apply to an older
            // settings file.
            values.putAll((Hashtable) in.readObject());
            in.close();
        } catch (Exception e) {
            // no settings saved yet: the defaults stand
        }
    }

    public static Object getValue(String key) {
        return values.get(key);
    }

    /**
     * The value is kept in memory even when writing the file fails; the failure is only printed.
     */
    public static void setValue(String key, Object value) {
        values.put(key, value);
        try {
            // Creates the data directory on first save, since FileOutputStream does not create
            // parent directories.
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            // The whole table is written, not just the changed key.
            out.writeObject(values);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getValueAsString(String key) {
        return (String) getValue(key);
    }

    public static boolean getValueAsBoolean(String key) {
        return ((Boolean) getValue(key)).booleanValue();
    }

    public static Color getValueAsColor(String key) {
        return (Color) getValue(key);
    }

    public static Dimension getValueAsDimension(String key) {
        return (Dimension) getValue(key);
    }
}

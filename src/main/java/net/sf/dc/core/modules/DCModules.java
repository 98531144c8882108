/*
 * Registers the modules once, in a static initializer, and hands them out by index or as an
 * enumeration. A module's position here is the index MainFrame gives its two panels.
 */
package net.sf.dc.core.modules;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The modules of the program; the movie module stands at index 0.
 */
public class DCModules {

    private static final Vector modules = new Vector();

    static {
        // The field order fixes the indexes: 0 is the ID that DCCollection fills on insert, 1 is
        // the title that is searched, and only Title is required.
        DCField[] movieFields = {
            new DCField("ID", "ID", "VARCHAR(50)", DCField._TEXT, false),
            new DCField("Title", "TITLE", "VARCHAR(255)", DCField._TEXT, true),
            new DCField("Year", "YEAR", "VARCHAR(10)", DCField._TEXT, false),
            new DCField("Director", "DIRECTOR", "VARCHAR(255)", DCField._TEXT, false),
            new DCField("Genre", "GENRE", "VARCHAR(255)", DCField._TEXT, false),
            new DCField("Cover", "COVER", "VARCHAR(1000)", DCField._IMAGE, false)};
        modules.add(new DCModule("MOVIES", movieFields, "Movie_Hidden_Fields", true, true));
    }

    public static DCModule getModule(int index) {
        return (DCModule) modules.elementAt(index);
    }

    public static Enumeration getModules() {
        return modules.elements();
    }
}

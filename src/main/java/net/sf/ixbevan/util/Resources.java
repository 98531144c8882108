package net.sf.ixbevan.util;

import java.util.Properties;

/**
 * The English texts of the program, read from texts.properties; %1 in a text is filled with
 * the argument.
 */
public class Resources {

    private static final Properties texts = new Properties();

    static {
        try {
            // If the file can't be read, every text falls back to its key.
            texts.load(Resources.class.getResourceAsStream("/texts.properties"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getText(String key) {
        // An unknown key returns the key itself instead of null.
        return texts.getProperty(key, key);
    }

    public static String getText(String key, String arg) {
        // Every %1 in the text is replaced; other placeholders are left as they are.
        return StringUtils.replaceAll(getText(key), "%1", arg);
    }
}

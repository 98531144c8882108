package net.sf.dc.messages;

/**
 * Writes the messages of the program to standard output and to the log window.
 * Levels: 0 information, 3 SQL statements, 5 errors.
 */
public class Messages {

    public static void setMessage(Exception e) {
        setMessage(e.toString(), 5);
    }

    public static void setMessage(String message, int level) {
        // Only level 5 gets the "ERROR: " prefix; other levels print as given.
        String line = (level == 5 ? "ERROR: " : "") + message;
        System.out.println(line);
        MessagesWriter.logForm.append(line);
    }
}

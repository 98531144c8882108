/*
 * Starts the program: shows the log window while the database and main frame are built, applies
 * the hidden-field settings, then shows the frame and hides the log.
 */
package net.sf.dc.core;

import net.sf.dc.console.MainFrame;
import net.sf.dc.db.Database;
import net.sf.dc.messages.MessagesWriter;

/**
 * Starts the collection console.
 */
public class DataCrow {

    public static MainFrame mainFrame;
    public static Database database;

    public static void main(String[] args) {
        MessagesWriter.logForm.setVisible(true);
        database = new Database();
        mainFrame = new MainFrame();
        // Must follow the assignment of mainFrame, since setHiddenFields reads the frame through
        // this class.
        MainFrame.setHiddenFields();
        mainFrame.setVisible(true);
        MessagesWriter.logForm.setVisible(false);
    }
}

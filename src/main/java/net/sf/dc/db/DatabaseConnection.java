/*
 * Opens the connection to an HSQL database after the user has passed the login dialog. The driver
 * class and the connection string come from Settings. A string starting with "//" means a database
 * server reached over the hsql protocol; anything else names a file database under ./data/. For a
 * file database it first offers to convert the script file and adjusts its properties file. It
 * records the server case in a static flag that Database.close reads, and on any failure it shows
 * a message box and returns null.
 */
package net.sf.dc.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import net.sf.dc.console.LoginDialog;
import net.sf.dc.console.MessageBox;
import net.sf.dc.console.QuestionBox;
import net.sf.dc.messages.Messages;
import net.sf.dc.messages.MessagesWriter;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.StringUtils;

/**
 * Opens the connection to the HSQL database.
 */
public class DatabaseConnection {

  public static boolean bConnected = false;
  /**
   * Read by Database.close: a file database gets a SHUTDOWN, a server does not.
   */
  public static boolean bServerConnection = false;

  public DatabaseConnection() { ;
  }

  public static Connection connect() {
    try {
      LoginDialog dialog = new LoginDialog();
      dialog.setVisible(true);
      dialog.dispose();

      // Loading the driver class by name lets DriverManager find it for the connection string
      // below.
      Class.forName(Settings.getValueAsString("Database_Driver"));

      String jdbcDatabase = Settings.getValueAsString("Connection_String");

      String connectionString = "jdbc:hsqldb:./data/" + jdbcDatabase;

      if (jdbcDatabase.startsWith("//")) {
        connectionString = "jdbc:hsqldb:hsql:" + jdbcDatabase;
        bServerConnection = true;
      }
      else if (connectionString.indexOf("hsql") != -1) {
        bServerConnection = false;
        // A declined or failed upgrade returns null, and Database.initializeDatabase then calls
        // connect again.
        if (!updateHSQLDB(jdbcDatabase)) {
          return null;
        }
      }

      // The properties file is rewritten before the connection opens the database.
      checkAndCorrectSettings("./data/"+jdbcDatabase);
      Connection connection = DriverManager.getConnection(connectionString, "sa", "");
      return connection;
    }
    catch (Exception e) {
      Messages.setMessage(e);
      // A socket creation error gets a message saying the server could not be reached, instead of
      // the raw text.
      if (e.getMessage() != null && e.getMessage().startsWith("socket creation error")) {
        new MessageBox(Resources.getText("MSG.msgServerCouldNotBeReached"), 5);
      }
      else {
        new MessageBox(e.getMessage(), 5);
      }
    }

    return null;
  } // end connect

    /**
     * Changes nothing when the properties file does not exist. Otherwise it sets locale-aware
     * comparison and the garbage collection interval, then rewrites the file. Failures are only
     * logged, and the connection goes ahead.
     */
    private static void checkAndCorrectSettings(String path) {

        try {
            File file = new File(path+".properties");
            if (file.exists()) { // otherwise it will be created from scratch

                Properties prop = new Properties();
                FileInputStream is = new FileInputStream(file);
                prop.load(is);
                is.close();
                prop.setProperty("sql.compare_in_locale", "true");
                prop.setProperty("runtime.gc_interval", "10000");

                // write new properties file.
                FileOutputStream os = new FileOutputStream(path+".properties");
                prop.store (os, "#HSQL database");
                os.flush();
                os.close();
            }
        }
        catch (Exception e) {
            Messages.setMessage("Could not change the settings for the database. The application will be fully operational. Though, the orderning of search results will not be conform the operatingsystem localized settings", 5);
        }
    }


  /**
   * Converts the LONGVARCHAR columns in the CREATE TABLE header of the script file
   * to VARCHAR, after the user agreed; the original file is kept as a backup.
   */
  private static boolean updateHSQLDB(String dbLocation) {
    try {
      File script = new File("./data/" + dbLocation + ".script");
      if (!script.exists()) {
        return true;
      }
      // read the header (CREATE TABLE lines) of the script
      RandomAccessFile rafMain = new RandomAccessFile(script, "r");
      // flen also bounds the copy loop below; the backup is this same file renamed, so it has the
      // same length.
      long flen = rafMain.length();
      long fpnt = 0;
      StringBuffer headerlines = new StringBuffer();
      while (fpnt < flen) {
        String line = rafMain.readLine();
        // The header ends at the first line that does not start with CREATE TABLE.
        if (!line.startsWith("CREATE TABLE")) {
            break;
        }
        headerlines.append(line);
        fpnt = rafMain.getFilePointer();
      }
      rafMain.close();

      // The user is asked only when the header mentions LONGVARCHAR; QuestionBox.result holds the
      // answer after the dialog.
      if ( headerlines.indexOf("LONGVARCHAR") > -1 ) {
        String backupPath = "./data/" + dbLocation + ".script.bck";
        new QuestionBox(Resources.getText("MSG.msgUpgradeNeeded", backupPath), MessagesWriter.logForm);
        if (QuestionBox.result) { // upgrade confirmed

          File backup = new File(backupPath);
          // The old script becomes the backup, and a new script is written from it line by line.
          script.renameTo(backup);
          // copy the backup back to the script file, altering the header
          RandomAccessFile rafScript = new RandomAccessFile(script, "rw");
          RandomAccessFile rafBackup = new RandomAccessFile(backup, "r");
          fpnt = rafBackup.getFilePointer();
          boolean headerWritten = false;
          while (fpnt < flen) {
            String line = rafBackup.readLine();
            // Only the leading CREATE TABLE lines are rewritten; after the first other line,
            // headerWritten stops all further replacement.
            if (!headerWritten && line.startsWith("CREATE TABLE")) {
              line = StringUtils.replaceAll(line, "LONGVARCHAR", "VARCHAR");
            }
            else {
              headerWritten = true;
            }
            if (line != null) {
              rafScript.write(line.getBytes());
              rafScript.write('\n');
            }
            fpnt = rafBackup.getFilePointer();
          }
          new MessageBox(Resources.getText("MSG.msgUpgradeSuccessFul") , 3);
          rafBackup.close();
          rafScript.close();
          return true;
        }
        else {
          return false;
        } // end answer
      }
    }
    catch (Exception e) {
      new MessageBox(Resources.getText("MSG.msgCouldNotUpgrade", '\n' + e.getMessage()), 1);
      return false;
    }
    // Also reached when the header has no LONGVARCHAR, so no conversion is needed.
    return true;
  }

} // end class

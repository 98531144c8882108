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
  public static boolean bServerConnection = false;

  public DatabaseConnection() { ;
  }

  public static Connection connect() {
    try {
      LoginDialog dialog = new LoginDialog();
      dialog.setVisible(true);
      dialog.dispose();

      Class.forName(Settings.getValueAsString("Database_Driver"));

      String jdbcDatabase = Settings.getValueAsString("Connection_String");

      String connectionString = "jdbc:hsqldb:./data/" + jdbcDatabase;

      if (jdbcDatabase.startsWith("//")) {
        connectionString = "jdbc:hsqldb:hsql:" + jdbcDatabase;
        bServerConnection = true;
      }
      else if (connectionString.indexOf("hsql") != -1) {
        bServerConnection = false;
        if (!updateHSQLDB(jdbcDatabase)) {
          return null;
        }
      }

      checkAndCorrectSettings("./data/"+jdbcDatabase);
      Connection connection = DriverManager.getConnection(connectionString, "sa", "");
      return connection;
    }
    catch (Exception e) {
      Messages.setMessage(e);
      if (e.getMessage() != null && e.getMessage().startsWith("socket creation error")) {
        new MessageBox(Resources.getText("MSG.msgServerCouldNotBeReached"), 5);
      }
      else {
        new MessageBox(e.getMessage(), 5);
      }
    }

    return null;
  } // end connect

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
      File inittable = new File("./data/" + dbLocation + ".script");
      if (!inittable.exists()) {
        return true;
      }
      // read the header (CREATE TABLE lines) of the script
      RandomAccessFile rafMain = new RandomAccessFile(inittable, "r");
      long flen = rafMain.length();
      long fpnt = 0;
      StringBuffer headerlines = new StringBuffer();
      while (fpnt < flen) {
        String inports = rafMain.readLine();
        if (!inports.startsWith("CREATE TABLE")) {
            break;
        }
        headerlines.append(inports);
        fpnt = rafMain.getFilePointer();
      }
      rafMain.close();

      boolean append = false;
      if ( headerlines.indexOf("LONGVARCHAR") > -1 ) {
        String upgradeExt = "./data/" + dbLocation + ".script.bck";
        if (!append) {
          new QuestionBox(Resources.getText("MSG.msgUpgradeNeeded", upgradeExt), MessagesWriter.logForm);
          append = true;
        }
        if (QuestionBox.result) { // upgrade confirmed

          File backup = new File(upgradeExt);
          inittable.renameTo(backup);
          // copy the backup back to the script file, altering the header
          File tmpfile = new File("./data/" + dbLocation + ".script");
          RandomAccessFile rafAppend = new RandomAccessFile(tmpfile, "rw");
          RandomAccessFile rafResult = new RandomAccessFile(backup, "r");
          fpnt = rafResult.getFilePointer();
          boolean headerwriten = false;
          while (fpnt < flen) {
            String inport = rafResult.readLine();
            if (!headerwriten && inport.startsWith("CREATE TABLE")) {
              inport = StringUtils.replaceAll(inport, "LONGVARCHAR", "VARCHAR");
            }
            else {
              headerwriten = true;
            }
            if (inport != null) {
              rafAppend.write(inport.getBytes());
              rafAppend.write('\n');
            }
            fpnt = rafResult.getFilePointer();
          }
          new MessageBox(Resources.getText("MSG.msgUpgradeSuccessFul") , 3);
          rafResult.close();
          rafAppend.close();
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
    return true;
  }

} // end class

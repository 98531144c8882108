/*
 * Sends the program's database work to one JDBC connection shared by every Database instance. init
 * opens that connection once, checks each module's table, creating it or adding missing columns,
 * then starts a thread running a QueryQueue on it. Insert, update, delete and search requests are
 * wrapped in Query or QueryBatch objects and handed to that queue, which runs them apart from the
 * caller. The runQueryDirect variants and uniqueValues instead run at once on the caller's thread
 * over the same connection. close ends the connection and, for a file database, shuts the database
 * down first.
 */
package net.sf.dc.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.LinkedList;

import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.modules.DCModules;
import net.sf.dc.core.objects.DCCollection;
import net.sf.dc.core.objects.DCObject;
import net.sf.dc.core.objects.RequestorCollection;
import net.sf.dc.messages.Messages;
import net.sf.dc.wf.WorkFlow;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.Utilities;

/**
 * Holds the single, shared database connection and the query queue working on it.
 */
public class Database {

  /**
   * Static, so once one instance has connected, later instances reuse it and skip
   * initializeDatabase.
   */
  private static Connection connection;
  /**
   * Each instance has its own queue, and each init call starts another thread for it.
   */
  private QueryQueue queue;

  public Database() {
    init();
  } // end constructor

  /**
   * Any failure, including a connection that was never opened, is reported through Messages rather
   * than thrown.
   */
  public static void close() {
    try {
      // a file database keeps its last changes only when it is shut down; a server's stays up
      if (!DatabaseConnection.bServerConnection) {
        Database.connection.createStatement().execute("SHUTDOWN");
      }
      Database.connection.close();
    } catch (Exception e) {
      Messages.setMessage(e);
    }
  }

  public void init() {
    new DatabaseConnection();

    // Only the first initialization connects and checks the tables; later calls go straight to
    // starting a queue.
    if (connection == null) {
      initializeDatabase();
    }

    // The queue thread starts only after the tables are checked, so queued queries never run
    // against a table that does not exist yet.
    queue = new QueryQueue(connection);
    Thread queueThread = new Thread(queue , "queryQueue");
    queueThread.setPriority(Thread.NORM_PRIORITY);
    queueThread.start();
  } // end init

  public void insertCollection(DCCollection records, RequestorCollection requestors) {
    // When the collection yields no batch, nothing is queued and the requestors are never called
    // back.
    QueryBatch batch = records.toQueryBatch(Query._INSERT);
    if (batch != null) {
      batch.setRequestors(requestors);
      queue.addQueryBatch(batch);
    }
  }

  public void updateCollection(DCCollection records, RequestorCollection requestors) {
    QueryBatch batch = records.toQueryBatch(Query._UPDATE);
    if (batch != null) {
      batch.setRequestors(requestors);
      queue.addQueryBatch(batch);
    }
  }

  public void deleteCollection(DCCollection records, RequestorCollection requestors) {
    QueryBatch batch = records.toQueryBatch(Query._DELETE);
    if (batch != null) {
      batch.setRequestors(requestors);
      queue.addQueryBatch(batch);
    }
  }

  public void runQuery(String query, RequestorCollection requestors) {
    // Without a QueryWhat the Query cannot build SQL itself, so the text is set directly and
    // getQueryString returns it unchanged.
    Query queryobject = new Query(null, null, null, Query._UNDEFINED, requestors, null);
    queryobject.setQueryString(query);
    queue.addQuery(queryobject);
  } // end runQuery

  private void putQueryInQueue(Query query) {
    queue.addQuery(query);
  } // end putQueryInQueue

  /**
   * The caller owns the open ResultSet and its Statement and must close both, as uniqueValues does
   * through getStatement().
   */
  public ResultSet runQueryDirectUnclosed(String query) throws Exception {
    Messages.setMessage(query, 3);
    Statement statement = connection.createStatement();
    ResultSet result = statement.executeQuery(query);
    return result;
  }

  /**
   * Runs at once and returns the rows as a list built by WorkFlow, or null when the statement
   * fails. An SQLException whose message reads "No ResultSet was produced" is not reported, so the
   * ALTER and CREATE statements issued during initialization can pass through here quietly.
   */
  public LinkedList runQueryDirect(String query) {
    LinkedList rslt = null;
    try {
      Statement stt = connection.createStatement();
      ResultSet rs = stt.executeQuery(query);
      rslt = WorkFlow.createDataCrowObjectArray(rs);
      stt.close();
      rs.close();
    } catch (SQLException e1) {
      if (!e1.getMessage().equals("No ResultSet was produced")) {
        Messages.setMessage(e1);
      }
    }
    Messages.setMessage(query, 3);
    return rslt;
  } // end runQueryDirect

  public LinkedList runQueryDirect(DCObject dcobj) {
      QueryWhat queryWhat = new QueryWhat(dcobj.getDatabaseFieldNames(), dcobj.getTableName());
      // With no options the type stays _SELECT, so every condition becomes upper(col) LIKE
      // '%VALUE%' joined with AND.
      Query query = new Query(queryWhat, dcobj.toQueryCondition(true), null, Query._SELECT, null, null);
      Messages.setMessage(query.getQueryString(), 3);
      return runQueryDirect(query.getQueryString());
  } // end runQueryDirect

  public LinkedList runQueryDirect(Query query) {
    return runQueryDirect(query.getQueryString());
  } // end runQueryDirect

  /**
   *
   * @param dcobj DCObject this is and possibly will be going in the workflow
   * @param options options for the select (precision, conditions, ordering)
   */
  public void searchValues(DCObject dcobj, QueryOptions options, RequestorCollection requestors) {
    // The options decide the SELECT variant in the Query constructor: exact or LIKE matching,
    // joined with AND or OR.
    QueryWhat queryWhat = new QueryWhat(dcobj.getDatabaseFieldNames(), dcobj.getTableName());
    Query query = new Query(queryWhat, dcobj.toQueryCondition(true), options, Query._SELECT, requestors, null);
    query.setSilence(dcobj.getSilence());
    putQueryInQueue(query);
  } // end searchValues

  /**
   *
   * @param dcobj DCObject this is and possibly will be going in the workflow
   */
  public void updateValues(DCObject dcobj, RequestorCollection requestors) {
    // Field 0 holds the record ID; Query puts it into WHERE ID='<id>'.
    String id = dcobj.getValue(0).toString();
    QueryWhat queryWhat = new QueryWhat(dcobj.getDatabaseFieldNames(), dcobj.getTableName());
    Query query = new Query(queryWhat, dcobj.toQueryCondition(false), null, Query._UPDATE, requestors, id);
    query.setSilence(dcobj.getSilence());
    putQueryInQueue(query);
  } // end updateValues

  public void insertValues(DCObject dcobj, RequestorCollection requestors) {
    // A fresh ID is written into field 0 before the condition is built, so it is inserted with the
    // other values.
    String id = Utilities.getUniqueID();
    dcobj.setValue(0, id);
    QueryWhat queryWhat = new QueryWhat(dcobj.getDatabaseFieldNames(), dcobj.getTableName());
    Query query = new Query(queryWhat, dcobj.toQueryCondition(false), null, Query._INSERT, requestors, id);
    query.setSilence(dcobj.getSilence());
    putQueryInQueue(query);
  } // end insertValues

  public void deleteValues(DCObject dcobj, RequestorCollection requestors) {
    String id = dcobj.getValue(0).toString();
    QueryWhat queryWhat = new QueryWhat(dcobj.getDatabaseFieldNames(), dcobj.getTableName());
    // For DELETE, Query pairs the first condition column with the record ID, not with that
    // column's value.
    Query query = new Query(queryWhat, dcobj.toQueryCondition(false), null, Query._DELETE, requestors, id);
    query.setSilence(dcobj.getSilence());
    putQueryInQueue(query);
  } // end deleteValues

  /**
   * Returns false when at least one other record, with a different ID, has the same values in all
   * required fields. Example: required fields title and year, and two stored rows match; if one of
   * them is this record, counter is 1 and the result is false.
   */
  public boolean uniqueValues(DCObject dcobj, boolean allNotNull) {
    String id = dcobj.getValue(0).toString();
    int required[] = dcobj.getRequiredFields();
    String[] keys = new String[required.length];
    Object[] vals = new Object[required.length];
    for (int i = 0; i < required.length; i++) {
      keys[i] = dcobj.getDatabaseFieldName(required[i]);
      vals[i] = dcobj.getValue(required[i]);
    }
    QueryCondition condition = new QueryCondition(keys, vals, true);
    QueryOptions options = new QueryOptions(null, true, true);
    QueryWhat queryWhat = new QueryWhat(dcobj.getDatabaseFieldNames(), dcobj.getTableName());
    Query query = new Query(queryWhat, condition, options, Query._SELECT, null, id);
    ResultSet result = null;
    try {
      result = runQueryDirectUnclosed(query.getQueryString());
    } catch (Exception ex) {
      Messages.setMessage(ex);
    }
    // If the query could not run, the values are treated as unique.
    if (result == null) {
      return true;
    }

    // count the records with the same required values but another ID
    int counter = 0;
    try {
      while (result.next()) {
        if (!id.equals(result.getString(dcobj.getDatabaseFieldName(0)))) {
          counter++;
        }
      }
      // runQueryDirectUnclosed leaves the Statement open, so it is closed here along with the
      // result.
      result.getStatement().close();
      result.close();
    }
    catch (SQLException e1) {
      Messages.setMessage(e1);
    }

    if (allNotNull && counter >= 1) {
      return false;
    }
    else if (!allNotNull && counter > 0) {
      return false;
    }
    return true;
  } // end uniqueValues

  /**
   * Connects (retrying until a connection is made) and checks the table of every module,
   * creating or upgrading it where needed.
   */
  private synchronized void initializeDatabase() {
    // connect returns null when it fails or the user declines the script upgrade, so the login
    // dialog is shown again until a connection is made.
    while (connection == null) {
      connection = DatabaseConnection.connect();
    }
    Statement stt = null;
    try {
      // Without a statement no table is checked; the connection stays set all the same.
      stt = connection.createStatement();
    } catch (Exception ex1) {
      return;
    }
    for (Enumeration moduleEnum = DCModules.getModules();
         moduleEnum.hasMoreElements(); ) {
      DCObject dcobj = ( (DCModule) moduleEnum.nextElement()).getDataCrowObject();
      // check if table exists
      try {
        // A SELECT on the table serves as the existence test. Any SQLException, including one from
        // initializeColumns, leads to a CREATE attempt.
        ResultSet rs = stt.executeQuery("select * from " + dcobj.getTableName());
        initializeColumns(rs.getMetaData(), dcobj);
        Messages.setMessage(Resources.getText("MSG.msgTableFound", dcobj.getTableName()), 0);
        rs.close();
      }
      catch (SQLException e) {
        Messages.setMessage(Resources.getText("MSG.msgTableNotFound", dcobj.getTableName()), 0);
        initializeNewDatabase(dcobj);
      } // end try
    } // end for
    try {
      stt.close();
    } catch (Exception ex2) {}
  } // end initializeDatabase

  /**
   * Adds the object's fields that the table lacks, but only when the table has fewer columns than
   * the object has fields. Names are compared ignoring case. Example: table ID, TITLE and object
   * ID, TITLE, YEAR give 2 < 3, so only YEAR is added with its field's database type.
   */
  private void initializeColumns(ResultSetMetaData rsm, DCObject dcobj) throws SQLException {
    String[] newColumnNames = dcobj.getDatabaseFieldNames();
    String tableName = rsm.getTableName(1);
    int columncount = rsm.getColumnCount();
    if (columncount < newColumnNames.length) { // table needs update
      Messages.setMessage(Resources.getText("MSG.msgTableNeedsUpgrade", tableName), 0);
      String presentColumnNames[] = new String[columncount];
      // put present names in same array
      for (int i = 1; i < columncount + 1; i++) {
        presentColumnNames[i - 1] = rsm.getColumnName(i);
      }
      // compare
      for (int j = 0; j < newColumnNames.length; j++) { // for every new columnName
        boolean lbFound = false;
        for (int k = 0; k < presentColumnNames.length; k++) { // for every present name
          if (newColumnNames[j].equalsIgnoreCase(presentColumnNames[k])) {
            lbFound = true; // if present in the old table then no action needed
          }
        }
        if (!lbFound) {
          // Index j is used both into newColumnNames and for the field's name and type, so both
          // must follow the same field order.
          runQueryDirect("alter table " + tableName + " add column " + dcobj.getDatabaseFieldName(j) + " " +
                         dcobj.getField(j).getDataBaseFieldType());
        }
      }
    }
  }

  private void initializeNewDatabase(DCObject dcobj) {
    // The create statements serve as the column list, which the _CREATE query wraps in
    // parentheses.
    QueryWhat queryWhat = new QueryWhat(dcobj.getCreateStatements(), dcobj.getTableName());
    Query query = new Query(queryWhat, null, null, Query._CREATE, null, null);
    runQueryDirect(query.getQueryString());
  }
} // end class

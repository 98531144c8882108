/*
 * Holds one SQL statement's parts: table, column list, condition columns and values, options,
 * type, record ID and the requestors to notify. The constructor turns a _SELECT into one of four
 * variants according to the options. getQueryString builds the text once through createQuery and
 * caches it in sQuery, or returns text given through setQueryString. createQuery fills every
 * clause buffer in one pass over the conditions and then picks the template for the type.
 */
package net.sf.dc.db;

import java.util.Enumeration;
import java.util.Vector;

import net.sf.dc.core.objects.RequestorCollection;
import net.sf.ixbevan.util.StringUtils;

/**
 * <p/>
 * Contains a complete query.  In case of a simple queries, a sQuery String object is used to
 * pass a full statement.
 */
public class Query {
  public static final int _UNDEFINED = 0;
  public static final int _UPDATE = 1;
  public static final int _CREATE = 2;
  public static final int _INSERT = 3;
  public static final int _SELECT = 4;
  public static final int _DELETE = 5;
  /**
   * The select variants are private because only the constructor sets them, from QueryOptions.
   */
  private static final int _SELECTPRECISE = 6;
  private static final int _SELECTOR = 7;
  private static final int _SELECTPRECISEOR = 8;

  private static final String sDelete = "DELETE FROM ";
  private static final String sSelect = "SELECT ";
  private static final String sUpdate = "UPDATE ";
  private static final String sCreate = "CREATE TABLE ";
  private static final String sInsert = "INSERT INTO ";
  private static final String sFrom = "FROM ";
  private static final String sWhere = "WHERE ";
  private static final String sAnd = " AND ";
  private static final String sOr = " OR ";
  private static final String sValues = " VALUES ";
  private static final String sSet = " SET ";
  private static final String sLikeBegin = " LIKE '%";
  private static final String sLikeEnd = "%'";
  private static final String sClose = " ;";
  private static final String sOrderBy = " ORDER BY ";
  private static final String sUpper = "upper";
  private RequestorCollection requestors;
  private int iQueryType;
  private Vector vColumns;
  private Vector vConditionColumns;
  private Vector vConditionValues;
  private boolean bPreciseSelect = false;
  private boolean bComplyToAllConditions = true;
  private String sOrderByField;
  private String sTableName;
  private String sID;
  /**
   * An empty string means not built yet; once text is set, getQueryString returns it without
   * rebuilding.
   */
  private String sQuery = "";
  private boolean bSilence = false;

  /**
   * Final buffers that are only ever appended to, so createQuery must run just once per Query; the
   * cache in getQueryString ensures this once the result is non-empty.
   */
  private final StringBuffer sbCols = new StringBuffer(" ");
  private final StringBuffer sbValsDelete = new StringBuffer(" ");
  private final StringBuffer sbVals = new StringBuffer(" ");
  private final StringBuffer sbColIsVal = new StringBuffer(" ");
  private final StringBuffer sbColIsValUpd = new StringBuffer(" ");
  private final StringBuffer sbColLikeVal = new StringBuffer(" ");
  private final StringBuffer sbColLikeValOR = new StringBuffer(" ");
  private final StringBuffer sbColIsValOR = new StringBuffer(" ");
  private final StringBuffer sbOrderBy = new StringBuffer(" ");


  public Query(QueryWhat what, QueryCondition condition, QueryOptions options, int queryType,
               RequestorCollection requestors, String id) {

    if (condition != null) {
      vConditionColumns = condition.getColumns();
      vConditionValues = condition.getValues();
    }

    if (options != null) {
      bPreciseSelect = options.getPreciseSelect();
      bComplyToAllConditions = options.getComplyAllConditions();
      sOrderByField = options.getOrderByField();
    }

    if (what != null) {
      sTableName = what.getTableName();
      vColumns = what.getColumns();
    }

    this.sID = id;
    this.requestors = requestors;
    this.iQueryType = queryType;
    // Precise and any-condition gives _SELECTPRECISEOR; precise alone gives _SELECTPRECISE;
    // any-condition alone gives _SELECTOR; otherwise _SELECT stays, meaning LIKE matching joined
    // with AND.
    if (iQueryType == _SELECT) {
      if (bPreciseSelect && !bComplyToAllConditions) {
        iQueryType = _SELECTPRECISEOR;
      }
      else if (bPreciseSelect) {
        iQueryType = _SELECTPRECISE;
      }
      else if (!bComplyToAllConditions) {
        iQueryType = _SELECTOR;
      }
    }

  } // end constructor

  public String getRecordID() {
    return sID;
  }

  public void setQueryString(String query) {
    this.sQuery = query;
  } // end setQueryString

  public int getQueryType() {
    return iQueryType;
  }

  public boolean getSilence() {
    return this.bSilence;
  }

  public void setSilence(boolean bSilence) {
    this.bSilence = bSilence;
  }

  public RequestorCollection getRequestors() {
    return requestors;
  }

  public String getQueryString() {
    if (sQuery.equals("")) {
      sQuery = createQuery();
    }
    return sQuery;
  } // end getQueryString

  /**
   * Builds the SQL statement for the query type from the columns, condition values
   * and options.
   */
  private String createQuery() {
    Enumeration values;
    Enumeration columns;
    String col;

    boolean bJoin = false;
    // bJoin is set only when there is at least one condition value; without it every SELECT is
    // built with no WHERE clause.
    if (vConditionValues != null && vConditionValues.size() > 0) {
      bJoin = true;
      int i = 0;
      columns = vConditionColumns.elements();
      values = vConditionValues.elements();
      while (values.hasMoreElements()) {

        Object valueObject = values.nextElement();

        // A null value is treated as empty text.
        String value = valueObject != null ? valueObject.toString() : "";
        String likeValue;
        // Example: 'abc' becomes ABC, giving upper(col) LIKE '%ABC%'; an unquoted 12 stays 12.
        if (value.startsWith("'")) {
          // strip the quotes for use within the LIKE pattern
          likeValue = value.substring(1, value.length() - 1).toUpperCase();
        }
        else {
          likeValue = value.toUpperCase();
        }

        col = (String) columns.nextElement();

        // The DELETE condition pairs a condition column with the unquoted record ID, not with the
        // value.
        if (StringUtils.isEmpty(sbValsDelete.toString())) {
          sbValsDelete.append(col + " = " + sID);
        }

        // All entries but the last get a separator. Example: conditions TITLE='x' and YEAR=2000
        // give sbColIsVal " upper(TITLE ) = 'X' AND \nupper(YEAR ) = 2000".
        if (i < vConditionValues.size() - 1) {
          sbVals.append(value + ", ");
          sbColLikeVal.append(sUpper + "(" + col + " )" + sLikeBegin + likeValue + sLikeEnd + sAnd + "\n");
          sbColLikeValOR.append(sUpper + "(" + col + " )" + sLikeBegin + likeValue + sLikeEnd + sOr + "\n");
          sbColIsVal.append(sUpper + "(" + col + " ) = " + value.toUpperCase() + sAnd + "\n");
          sbColIsValOR.append(sUpper + "(" + col + " ) = " + value.toUpperCase() + sOr + "\n");
          sbColIsValUpd.append(col + " = " + value + ", " + "\n");
        }
        else { // last joint
          sbVals.append(value);
          sbColLikeVal.append(sUpper + "(" + col + " )" + sLikeBegin + likeValue + sLikeEnd);
          sbColLikeValOR.append(sUpper + "(" + col + " )" + sLikeBegin + likeValue + sLikeEnd);
          sbColIsVal.append(sUpper + "(" + col + " ) = " + value.toUpperCase());
          sbColIsValOR.append(sUpper + "(" + col + " ) = " + value.toUpperCase());
          sbColIsValUpd.append(col + " = " + value);
        }
        i++;
      }
    }

    // ORDER BY is added only for a non-blank field name.
    if (sOrderByField != null && !sOrderByField.trim().equals("")) {
      sbOrderBy.append(sOrderBy + sOrderByField);
    }
    int i = 0;
    // vColumns is set only through a QueryWhat, so building a statement needs one; queries given
    // text through setQueryString never get here.
    columns = vColumns.elements();
    while (columns.hasMoreElements()) {
      col = (String) columns.nextElement();
      if (i < vColumns.size() - 1) {
        sbCols.append(col + ", ");
      }
      else {
        sbCols.append(col);
      }
      i++;
    }
    String sVals = sbVals.toString();
    String sCols = sbCols.toString();
    String sIsVal = sbColIsVal.toString();
    String sIsValUpd = sbColIsValUpd.toString();
    String sLikeVal = sbColLikeVal.toString();
    String sIsValOR = sbColIsValOR.toString();
    String sLikeValOR = sbColLikeValOR.toString();
    String sOrderByClause = sbOrderBy.toString();

    switch (iQueryType) {
      case Query._UPDATE:
        // UPDATE finds its row by the quoted record ID in the ID column, not by the condition
        // columns.
        sQuery = new StringBuffer().append(sUpdate +
                                           sTableName + "\n" +
                                           sSet +
                                           sIsValUpd + "\n" +
                                           sWhere + " ID " + "='" + sID + "'" + sClose).toString();
        break;
      // For CREATE the column list holds full column definitions, taken from QueryWhat.
      case Query._CREATE:
        sQuery = new StringBuffer().append(sCreate +
                                           sTableName + "\n" +
                                           "(" + sCols + ")" + sClose).toString();
        break;
      case Query._INSERT:
        sQuery = new StringBuffer().append(sInsert +
                                           sTableName + " (" + sCols + ") " +
                                           "\n" +
                                           sValues +
                                           "(" + sVals + ")" + sClose).toString();
        break;
      case Query._DELETE:
        sQuery = new StringBuffer().append(sDelete +
                                           sTableName + "\n" +
                                           sWhere +
                                           sbValsDelete + sClose).toString();
        break;
      // Plain _SELECT: each condition is a case-insensitive substring match, and all must hold.
      case Query._SELECT:
        if (bJoin) {
          sQuery = new StringBuffer().append(sSelect + sCols + "\n" +
                                             sFrom + sTableName + "\n" +
                                             sWhere + sLikeVal + sOrderByClause + sClose).toString();
        }
        else {
          sQuery = new StringBuffer().append(sSelect + sCols + "\n" +
                                             sFrom + sTableName + sOrderByClause + sClose).toString();
        }
        break;
      case _SELECTPRECISE:
        if (bJoin) {
          sQuery = new StringBuffer().append(sSelect + sCols + "\n" +
                                             sFrom + sTableName + "\n" +
                                             sWhere + sIsVal + sOrderByClause + sClose).toString();
        }
        else {
          sQuery = new StringBuffer().append(sSelect + sCols + "\n" +
                                             sFrom + sTableName + sOrderByClause + sClose).toString();
        }
        break;
      case _SELECTOR:
        if (bJoin) {
          sQuery = new StringBuffer().append(sSelect + sCols + "\n" +
                                             sFrom + sTableName + "\n" +
                                             sWhere + sLikeValOR + sOrderByClause + sClose).toString();
        }
        else {
          sQuery = new StringBuffer().append(sSelect + sCols + "\n" +
                                             sFrom + sTableName + sOrderByClause + sClose).toString();
        }
        break;
      case _SELECTPRECISEOR:
        if (bJoin) {
          sQuery = new StringBuffer().append(sSelect + sCols + "\n" +
                                             sFrom + sTableName + "\n" +
                                             sWhere + sIsValOR + sOrderByClause + sClose).toString();
        }
        else {
          sQuery = new StringBuffer().append(sSelect + sCols + "\n" +
                                             sFrom + sTableName + sOrderByClause + sClose).toString();
        }
        break;
    }
    // A type with no template, such as _UNDEFINED, leaves sQuery at its empty value.
    return sQuery;
  } // end createQuery

} // end class

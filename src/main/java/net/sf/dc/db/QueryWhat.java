/*
 * Holds the selected column names, copied into a Vector, and the table name of a query, both fixed
 * once built.
 */
package net.sf.dc.db;

import java.util.Arrays;
import java.util.Vector;

/**
 * The columns and the table of a query.
 */
public class QueryWhat {

    private final Vector columns;
    private final String tableName;

    public QueryWhat(String[] columns, String tableName) {
        this.columns = new Vector(Arrays.asList(columns));
        this.tableName = tableName;
    }

    public Vector getColumns() {
        return columns;
    }

    public String getTableName() {
        return tableName;
    }
}

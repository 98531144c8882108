package net.sf.dc.db;

import java.util.Arrays;
import java.util.Vector;

import net.sf.ixbevan.util.StringUtils;

/**
 * The columns and values of a query's condition (or of its SET and VALUES parts).
 */
public class QueryCondition {

    private final Vector columns;
    private final Vector values = new Vector();

    /**
     * @param quote the values are made SQL string literals: quoted, with inner quotes doubled
     */
    public QueryCondition(String[] columns, Object[] values, boolean quote) {
        // A copy of the array's columns, so later changes to the array leave this condition as it
        // is.
        this.columns = new Vector(Arrays.asList(columns));
        for (int i = 0; i < values.length; i++) {
            // A null value becomes an empty value, with quote the empty literal ''.
            String value = values[i] == null ? "" : values[i].toString();
            // Example: O'Neil becomes 'O''Neil'.
            this.values.add(quote ? "'" + StringUtils.replaceAll(value, "'", "''") + "'" : value);
        }
    }

    public Vector getColumns() {
        return columns;
    }

    public Vector getValues() {
        return values;
    }
}

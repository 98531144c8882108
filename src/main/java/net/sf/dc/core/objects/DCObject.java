/*
 * Holds one record of a module as values, one per field in the module's order, each starting as an
 * empty string, plus a parallel array of flags set whenever a value is set. setValue, and
 * setValues through it, never store null but replace it with "". The remaining methods read the
 * module's field definitions to give the required indexes, column names, CREATE TABLE column
 * definitions and a query condition over the values.
 */
package net.sf.dc.core.objects;

import net.sf.dc.core.modules.DCField;
import net.sf.dc.core.modules.DCModule;
import net.sf.dc.db.QueryCondition;
import net.sf.ixbevan.util.StringUtils;

/**
 * A record of a module: a value per field, "" when empty.
 */
public class DCObject {

    private final DCModule module;
    private final Object[] values;
    /**
     * Set by every setValue, including calls through setValues, and cleared only by undoChanges.
     */
    private final boolean[] changed;

    public DCObject(DCModule module) {
        this.module = module;
        values = new Object[module.getFieldCount()];
        changed = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = "";
        }
    }

    public Object[] getValues() {
        // A copy of the array, so a caller cannot replace stored values through it; the value
        // objects themselves are shared.
        return (Object[]) values.clone();
    }

    public void setValues(Object[] newValues) {
        // Copies up to the shorter length: extra new values are ignored and missing ones leave the
        // rest unchanged, so 3 values into 6 fields set fields 0 to 2 only.
        for (int i = 0; i < values.length && i < newValues.length; i++) {
            setValue(i, newValues[i]);
        }
    }

    public Object getValue(int index) {
        return values[index];
    }

    public void setValue(int index, Object value) {
        // null becomes "", so calling toString on any stored value does not fail.
        values[index] = value == null ? "" : value;
        changed[index] = true;
    }

    /** Forgets which fields were changed. */
    public void undoChanges() {
        for (int i = 0; i < changed.length; i++) {
            changed[i] = false;
        }
    }

    public DCField getField(int index) {
        return module.getFieldDefinition(index);
    }

    public boolean isRequired(int index) {
        return getField(index).isRequired();
    }

    public int[] getRequiredFields() {
        // Indexes are collected into a full-size array, then copied into one of exactly count
        // slots; for the movie fields this gives [1].
        int count = 0;
        int[] required = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            if (isRequired(i)) {
                required[count++] = i;
            }
        }
        int[] result = new int[count];
        System.arraycopy(required, 0, result, 0, count);
        return result;
    }

    public String getDatabaseFieldName(int index) {
        return getField(index).getDatabaseFieldName();
    }

    public String[] getDatabaseFieldNames() {
        String[] names = new String[values.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getDatabaseFieldName(i);
        }
        return names;
    }

    /** The column definitions ("NAME TYPE") for CREATE TABLE. */
    public String[] getCreateStatements() {
        String[] columns = new String[values.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = getDatabaseFieldName(i) + " " + getField(i).getDataBaseFieldType();
        }
        return columns;
    }

    public String getTableName() {
        return module.getTableName();
    }

    /**
     * Always false here; DCCollection copies it onto each query it builds.
     */
    public boolean getSilence() {
        return false;
    }

    /**
     * @param filledOnly true for the non-empty fields only (a search), false for every field
     */
    public QueryCondition toQueryCondition(boolean filledOnly) {
        // Columns and values stay at the same position. With filledOnly true, a movie record with
        // only field 1 set to Alien gives columns [TITLE] and values [Alien]; with false, every
        // field is included, empty ones too.
        int count = 0;
        String[] columns = new String[values.length];
        Object[] conditionValues = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            if (!filledOnly || !StringUtils.isEmpty(values[i].toString())) {
                columns[count] = getDatabaseFieldName(i);
                conditionValues[count++] = values[i];
            }
        }
        String[] c = new String[count];
        Object[] v = new Object[count];
        System.arraycopy(columns, 0, c, 0, count);
        System.arraycopy(conditionValues, 0, v, 0, count);
        return new QueryCondition(c, v, true);
    }
}

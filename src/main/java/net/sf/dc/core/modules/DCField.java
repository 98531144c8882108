/*
 * Immutable description of one field, set once by the constructor and read through getters; the
 * database type string is put as given into column definitions.
 */
package net.sf.dc.core.modules;

/**
 * A field of a module: its label, its column in the database and its kind of value.
 */
public class DCField {

    /**
     * Value-type codes; the movie fields use these two.
     */
    public static final int _TEXT = 0;
    public static final int _IMAGE = 7;

    private final String label;
    private final String databaseFieldName;
    private final String databaseFieldType;
    private final int valueType;
    /**
     * DCObject reads this to list the required fields that the insert panel checks before storing
     * a row.
     */
    private final boolean required;

    public DCField(String label, String databaseFieldName, String databaseFieldType, int valueType, boolean required) {
        this.label = label;
        this.databaseFieldName = databaseFieldName;
        this.databaseFieldType = databaseFieldType;
        this.valueType = valueType;
        this.required = required;
    }

    public String getLabel() {
        return label;
    }

    public String getDatabaseFieldName() {
        return databaseFieldName;
    }

    public String getDataBaseFieldType() {
        return databaseFieldType;
    }

    public int getValueType() {
        return valueType;
    }

    public boolean isRequired() {
        return required;
    }
}

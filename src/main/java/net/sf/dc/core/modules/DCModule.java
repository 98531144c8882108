/*
 * Describes one kind of record: its table name, its ordered field definitions, the settings key of
 * its hidden fields, and whether IMDB and Amazon updates may be offered. Records are created from
 * it with getDataCrowObject. A field index used elsewhere, in DCObject or in the panels, is an
 * index into this module's fields array.
 */
package net.sf.dc.core.modules;

import net.sf.dc.core.objects.DCObject;

/**
 * A kind of item in the collection, stored in a table of its own.
 */
public class DCModule {

    private final String tableName;
    /**
     * Held by reference, not copied; its order fixes each field's index, for example index 1 is
     * the field TableSearchPanel searches.
     */
    private final DCField[] fields;
    private final String hiddenFieldsSettingsKey;
    private final boolean imdbUpdateAllowed;
    private final boolean amazonUpdateAllowed;

    public DCModule(String tableName, DCField[] fields, String hiddenFieldsSettingsKey, boolean imdbUpdateAllowed, boolean amazonUpdateAllowed) {
        this.tableName = tableName;
        this.fields = fields;
        this.hiddenFieldsSettingsKey = hiddenFieldsSettingsKey;
        this.imdbUpdateAllowed = imdbUpdateAllowed;
        this.amazonUpdateAllowed = amazonUpdateAllowed;
    }

    /** A new empty record of this module. */
    public DCObject getDataCrowObject() {
        return new DCObject(this);
    }

    /**
     * No range check: an index outside the fields array throws ArrayIndexOutOfBoundsException.
     */
    public DCField getFieldDefinition(int index) {
        return fields[index];
    }

    public int getFieldCount() {
        return fields.length;
    }

    public String getTableName() {
        return tableName;
    }

    public String getHiddenFieldsSettingsKey() {
        return hiddenFieldsSettingsKey;
    }

    public boolean isImdbUpdateAllowed() {
        return imdbUpdateAllowed;
    }

    public boolean isAmazonUpdateAllowed() {
        return amazonUpdateAllowed;
    }
}

package net.sf.dc.wf;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.LinkedList;

import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.modules.DCModules;
import net.sf.dc.core.objects.DCObject;

public class WorkFlow {

    /**
     * The records of the result, as objects of the module whose table it comes from; a column
     * goes to the field of the same database name, null as "".
     */
    public static LinkedList createDataCrowObjectArray(ResultSet rs) throws SQLException {
        LinkedList records = new LinkedList();
        DCModule module = null;
        // An empty result gives an empty list and looks up no module.
        while (rs.next()) {
            // the metadata can only be read once a row exists
            ResultSetMetaData meta = rs.getMetaData();
            if (module == null) {
                // The module is chosen once, from the table of the first column; all rows are
                // taken to come from it.
                module = getModule(meta.getTableName(1));
            }
            DCObject dcobj = module.getDataCrowObject();
            // A column is matched to a field by name, ignoring case; columns with no such field
            // are dropped.
            for (int col = 1; col <= meta.getColumnCount(); col++) {
                for (int i = 0; i < module.getFieldCount(); i++) {
                    if (dcobj.getDatabaseFieldName(i).equalsIgnoreCase(meta.getColumnName(col))) {
                        dcobj.setValue(i, rs.getString(col));
                    }
                }
            }
            dcobj.undoChanges();
            records.add(dcobj);
        }
        return records;
    }

    private static DCModule getModule(String tableName) {
        for (Enumeration e = DCModules.getModules(); e.hasMoreElements();) {
            DCModule module = (DCModule) e.nextElement();
            if (module.getTableName().equalsIgnoreCase(tableName)) {
                return module;
            }
        }
        return null;
    }
}

/*
 * An insert tab whose table starts empty; a save from the actions panel or the popup menu runs
 * SaveAction. SaveAction turns each row into a new record of the panel's module and checks its
 * required fields and uniqueness. It inserts all rows in one call only when every row passes, then
 * clears the table and reports the count.
 */
package net.sf.dc.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.sf.dc.core.DataCrow;
import net.sf.dc.core.objects.DCCollection;
import net.sf.dc.core.objects.DCObject;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.StringUtils;

/**
 * Rows typed by the user; Save stores them as new records.
 */
public class TableInsertPanel extends TablePanel {

    public TableInsertPanel(int moduleIndex) {
        super(moduleIndex);
        panelTableActions = new TableActionsPanel(this, true);
        popupMenu = new PopupMenu(this, false, false, false, true, true, false);
        SaveAction save = new SaveAction();
        panelTableActions.addSaveActionListener(save);
        popupMenu.addSaveActionListener(save);
        createTable(null);
    }

    /**
     * Stores the rows when each has its required fields filled and is not stored yet; else
     * nothing is stored and the message says which row is refused.
     */
    private class SaveAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            cancelEdit();
            DCCollection records = new DCCollection();
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                DCObject dcobj = getModule().getDataCrowObject();
                dcobj.setValues(getValuesAtRow(row, true));
                int[] required = dcobj.getRequiredFields();
                for (int i = 0; i < required.length; i++) {
                    if (StringUtils.isEmpty(dcobj.getValue(required[i]).toString())) {
                        // Row numbers in messages start at 1, so the third row is reported as 3;
                        // returning here stores nothing, not even earlier rows that passed.
                        new MessageBox(Resources.getText("MSG.msgRequiredFieldEmpty", "" + (row + 1)), 2);
                        return;
                    }
                }
                // A row refused here also ends the save before any insert.
                if (!DataCrow.database.uniqueValues(dcobj, true)) {
                    new MessageBox(Resources.getText("MSG.msgNotUnique", "" + (row + 1)), 2);
                    return;
                }
                records.add(dcobj);
            }
            // Reached only when every row passed; an empty table passes an empty collection, and
            // the status reports 0.
            DataCrow.database.insertCollection(records, null);
            clearTable();
            setStatus(Resources.getText("MSG.msgRecordsSaved", "" + records.size()));
        }
    }
}

/*
 * A search tab for one module. The text box searches field 1, the title for movies, and results
 * arrive later through requestCompleted, which hands them to the table. The popup menu offers save
 * and delete, and IMDB and Amazon updates, through this panel's listeners. Save writes every
 * record held in the inherited cache and then empties it. Delete removes the selected rows from
 * the database, the cache and the table.
 */
package net.sf.dc.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.dc.console.components.ComponentFactory;
import net.sf.dc.core.DataCrow;
import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.objects.DCCollection;
import net.sf.dc.core.objects.DCObject;
import net.sf.dc.core.objects.Requestor;
import net.sf.dc.core.objects.RequestorCollection;
import net.sf.dc.db.QueryOptions;
import net.sf.ixbevan.util.Resources;

/**
 * The records of a module found by a search on their title.
 */
public class TableSearchPanel extends TablePanel implements Requestor {

    private final JTextField fieldSearch = new JTextField(25);

    public TableSearchPanel(int moduleIndex) {
        super(moduleIndex);
        DCModule module = getModule();
        panelTableActions = new TableActionsPanel(this, false);
        popupMenu = new PopupMenu(this, module.isImdbUpdateAllowed(), module.isAmazonUpdateAllowed(), true, false, true, true);
        SaveAction save = new SaveAction();
        panelTableActions.addSaveActionListener(save);
        popupMenu.addSaveActionListener(save);
        popupMenu.addDeleteActionListener(new DeleteAction());
        popupMenu.addIMDBActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startIMDBUpdate();
            }
        });
        popupMenu.addAmazonActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startAmazonUpdate();
            }
        });

        // The button and Enter in the text box share one SearchAction.
        JButton buttonSearch = ComponentFactory.getButton(Resources.getText("LBL.lblSearch"));
        SearchAction search = new SearchAction();
        buttonSearch.addActionListener(search);
        fieldSearch.addActionListener(search);
        JPanel panelSearch = new JPanel();
        // The label is field 1's label, the field that is searched.
        panelSearch.add(ComponentFactory.getLabel(module.getFieldDefinition(1).getLabel()));
        panelSearch.add(fieldSearch);
        panelSearch.add(buttonSearch);
        createTable(panelSearch);
    }

    /** The search result reaches the table on the event thread. */
    public void requestCompleted(final LinkedList records) {
        // records is final so the Runnable can capture it; the table is filled after
        // requestCompleted returns, on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fillTable(records);
            }
        });
    }

    private class SearchAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Builds an otherwise empty record with only field 1 set to the typed text, and
            // queries on field 1's column; RequestorCollection wraps this panel so the results
            // come back to requestCompleted.
            DCObject dcobj = getModule().getDataCrowObject();
            dcobj.setValue(1, fieldSearch.getText());
            QueryOptions options = new QueryOptions(dcobj.getDatabaseFieldName(1), false, true);
            DataCrow.database.searchValues(dcobj, options, new RequestorCollection(TableSearchPanel.this));
        }
    }

    /** Stores the edited records. */
    private class SaveAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            cancelEdit();
            DCCollection records = new DCCollection();
            // Only records in the cache are written, so unedited rows are not updated. The cache
            // is cleared afterwards, so a second save with no new edits writes nothing and reports
            // 0.
            records.addAll(cache.values());
            DataCrow.database.updateCollection(records, null);
            cache.clear();
            setStatus(Resources.getText("MSG.msgRecordsSaved", "" + records.size()));
        }
    }

    /** Deletes the selected records and removes their rows. */
    private class DeleteAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            int[] rows = table.getSelectedRows();
            DCCollection records = new DCCollection();
            for (int i = 0; i < rows.length; i++) {
                // Each selected row becomes a new record built from the row's values; its value 0
                // is removed from the cache so a later save does not write the deleted record
                // back.
                DCObject dcobj = getModule().getDataCrowObject();
                dcobj.setValues(getValuesAtRow(rows[i], true));
                cache.remove(dcobj.getValue(0));
                records.add(dcobj);
            }
            DataCrow.database.deleteCollection(records, null);
            // The same row indexes are removed from the table after the database call.
            removeRows(rows);
        }
    }
}

/*
 * A Swing panel base that shows one module's records as rows of a JTable and keeps the records a
 * user edited in a cache keyed by the value in column 0. A subclass creates panelTableActions and
 * popupMenu and then calls createTable. createTable builds one column per module field and
 * attaches the mouse and model listeners, and most other methods use table, so they need that call
 * first. Rows come in through fillTable or addRow, edits reach the cache through addRowToCache
 * from the model listener or the update methods, and openRecord prefers a cached object over the
 * row's raw values. Hidden columns are stored as model indexes in the module's settings and
 * applied by restoring every column, then removing the listed ones.
 */
package net.sf.dc.console;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import net.sf.dc.console.components.ComponentFactory;
import net.sf.dc.console.components.DCTableCellRenderer;
import net.sf.dc.console.components.DCTableModel;
import net.sf.dc.console.components.Layout;
import net.sf.dc.core.DataCrow;
import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.modules.DCModules;
import net.sf.dc.core.objects.DCObject;
import net.sf.dc.export.TableToFileExporter;
import net.sf.dc.messages.Messages;
import net.sf.dc.processes.AmazonUpdate;
import net.sf.dc.processes.ImdbUpdate;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.StringUtils;

/**
 * Subclasses must assign panelTableActions and popupMenu before createTable; labelStatus and
 * setStatus are inherited, since this class declares neither.
 */
public abstract class TablePanel extends DataCrowPanel {

    /**
     * Built in the constructor with no columns; createTable adds them, and column 0 holds the key
     * used by the cache, getRowNumberWithID and openRecord.
     */
    protected final DCTableModel tableModel;
    /**
     * Stays null until createTable runs, so cancelEdit and the other table methods fail if called
     * earlier.
     */
    protected JTable table;

    /**
     * Placed at the bottom left by createTable, so it must be set before that call.
     */
    protected TableActionsPanel panelTableActions;
    /**
     * Shown by TableMouseListener on a right-button release.
     */
    protected PopupMenu popupMenu;

    /** Edited records, keyed by the value of the first column */
    protected final Hashtable cache = new Hashtable();

    /**
     * Removed and added again around programmatic model writes in clearTable, addRowToCache and
     * UpdateAllAction, so those writes are not handled a second time by tableChanged.
     */
    protected final TableValueChangedAction tableChangeListener = new TableValueChangedAction();
    /**
     * Attached to the table in createTable; handles popup display and double-click opening.
     */
    protected final TableMouseListener tableMouseListener = new TableMouseListener();

    /** Hidden fields in the table */
    protected Vector vHiddenColumns = new Vector();
    /** All available table columns */
    protected Vector vColumns = new Vector();

    /** Index of the module in DCModules. */
    protected int moduleIndex;

    /** The last number addRow gave to a new row. */
    private int lastRowNumber = 0;

    /**
     * A moduleIndex of -1 gives the model a null module; any other value is looked up in DCModules
     * once here and again on every getModule call.
     */
    public TablePanel(int moduleIndex) {
        this.moduleIndex = moduleIndex;
        if (this.moduleIndex != -1) {
            tableModel = new DCTableModel(DCModules.getModule(moduleIndex));
        } else {
            tableModel = new DCTableModel(null);
        }
    }

    /**
     * If possible stop editing. Otherwise cancel editing.
     */
    public void cancelEdit() {
        // Only the selected row is touched; with no selection (-1) nothing happens.
        int r = table.getSelectedRow();
        if (r != -1) {
            for (int i = 0; i < table.getColumnCount(); i++) {
                boolean stopCellEditing = false;
                // Stop is tried first so a typed value is committed; cancelCellEditing runs only
                // when stopCellEditing throws, and the boolean it returns is not used.
                try {
                    table.getCellEditor(r, i).stopCellEditing();
                    stopCellEditing = true;
                } catch (Exception x) {
                }
                if (!stopCellEditing) {
                    table.getCellEditor(r, i).cancelCellEditing();
                }
            }
        }

    }

    /**
     * Builds the table of the module's fields and lays the panel out around it, below the given
     * top component. panelTableActions and popupMenu must exist.
     */
    protected void createTable(JComponent top) {
        // Columns are added in field order, so model column i always matches field definition i,
        // which setRequiredFields and the hidden-field indexes rely on.
        DCModule module = getModule();
        for (int i = 0; i < module.getFieldCount(); i++) {
            tableModel.addColumn(module.getFieldDefinition(i).getLabel());
        }
        table = new JTable(tableModel);
        // At this point the column model holds every column in model order, and vColumns keeps
        // that full list so resetTable can bring back columns removed later.
        for (Enumeration e = table.getColumnModel().getColumns(); e.hasMoreElements();) {
            TableColumn tc = (TableColumn) e.nextElement();
            tc.setCellRenderer(new DCTableCellRenderer());
            vColumns.addElement(tc);
        }
        // A fresh module object is created only to ask which fields are required for the header
        // markers.
        setRequiredFields(module.getDataCrowObject());
        table.addMouseListener(tableMouseListener);
        tableModel.addTableModelListener(tableChangeListener);

        // Layout: the optional top component to the north, the scrolled table in the centre, and a
        // bottom panel with the action buttons west and the status label south.
        setLayout(new BorderLayout());
        if (top != null) {
            add(top, BorderLayout.NORTH);
        }
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(panelTableActions, BorderLayout.WEST);
        bottom.add(labelStatus, BorderLayout.SOUTH);
        add(bottom, BorderLayout.SOUTH);
    }

    /**
     * Looked up again on each call rather than stored.
     */
    protected DCModule getModule() {
        return DCModules.getModule(moduleIndex);
    }

    /**
     * Save integers as settings. Integers depend on the index in the table model.
     * @param values
     */
    private void setHiddenFieldsSetting(int[] values) {
        // The stored ints are model indexes, so they stay valid whatever order the columns are
        // shown in.
        Settings.setValue(getModule().getHiddenFieldsSettingsKey(), values);
    }

    /**
     * Show a dialog with all columns, mark visible columns
     */
    public void startFieldSelector() {
        // getColumns returns only the columns still in the column model, so columns already hidden
        // reach the dialog through vHiddenColumns instead.
        Vector allFields = new Vector();
        Enumeration columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            allFields.addElement(columns.nextElement());
        }
        FieldSelectorDialog dialog = new FieldSelectorDialog(allFields, vHiddenColumns);
        dialog.setVisible(true);
        // isSuccessful is a static call on the dialog class, not on this instance.
        if (FieldSelectorDialog.isSuccessful()) {
            vHiddenColumns = dialog.getHiddenFields();
            // Each hidden column is reduced to its model index; hiding the columns with model
            // indexes 3 and 5 stores [3, 5].
            int[] hiddenFields = new int[vHiddenColumns.size()];
            TableColumn tc;
            int i = 0;
            for (Enumeration e = vHiddenColumns.elements(); e.hasMoreElements();) {
                tc = (TableColumn) e.nextElement();
                hiddenFields[i++] = tc.getModelIndex();
            }
            setHiddenFieldsSetting(hiddenFields);
            // This method removes no column itself; the table changes only through
            // MainFrame.setHiddenFields.
            MainFrame.setHiddenFields();
        }
    }

    /**
     * Adds back every column from vColumns that the table no longer shows; re-added columns go to
     * the end of the view.
     */
    private void resetTable() {
        TableColumn tc;
        try {
            for (Enumeration e = vColumns.elements(); e.hasMoreElements();) {
                tc = (TableColumn) e.nextElement();
                try {
                    // JTable.getColumn throws IllegalArgumentException when no column has that
                    // identifier, and that exception marks the column as missing.
                    table.getColumn(tc.getIdentifier());
                } catch (Exception x) {
                    table.addColumn(tc);
                }
            }
        } catch (Exception A) {
        }
    }

    /**
     * Removes hidden fields from the table.
     * @param vHiddenColumns
     */
    private void removeHiddenFields(Vector vHiddenColumns) {
        // Removes each given column from the column model; any exception ends the loop silently,
        // and the header markers are refreshed afterwards.
        TableColumn tc;
        try {
            for (Enumeration e = vHiddenColumns.elements(); e.hasMoreElements();) {
                tc = (TableColumn) e.nextElement();
                table.removeColumn(tc);
            }
        } catch (Exception ae) {
        }
        // refresh mandatory markers
        setRequiredFields(getModule().getDataCrowObject());
    }

    /**
     * Remove all columns with the given indexes from the table. All table columns must be
     * available for this call.
     * @param indexes indexes depending on the column position in the table model
     */
    public void removeHiddenFields(int[] indexes) {
        // Order matters: edits are stopped, every column is restored, and only then are the model
        // indexes mapped to view positions, because a column that is not shown maps to view index
        // -1.
        cancelEdit();
        resetTable();
        vHiddenColumns.clear();
        // indexes are the positions in the table model
        TableColumn tc;
        int viewIndex;
        for (int i = 0; i < indexes.length; i++) {
            // With all five columns shown in model order, model index 2 maps to view index 2;
            // after earlier moves the view index can differ.
            viewIndex = table.convertColumnIndexToView(indexes[i]);
            tc = table.getColumnModel().getColumn(viewIndex);
            vHiddenColumns.addElement(tc);
        }
        removeHiddenFields(vHiddenColumns);
    }

    /**
     * Keeps the selected cell, empties the table, loads each DCObject as one row and then tries to
     * select the same row and column again.
     */
    public void fillTable(LinkedList vValues) {
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();
        // clearTable drops the rows and the cache; the loop and clear below empty the model's data
        // vector explicitly as well.
        clearTable();
        for (Enumeration e = tableModel.getDataVector().elements(); e.hasMoreElements();) {
            ((Vector) e.nextElement()).clear();
        }
        tableModel.getDataVector().clear();
        Object[] sValues;
        try {
            // The list is consumed from the front, and column 0 keeps each object's own value,
            // unlike addRow, which renumbers it.
            while (vValues.size() > 0) {
                sValues = ((DCObject) vValues.removeFirst()).getValues();
                tableModel.addRow(sValues);
                sValues = null;
            }
            // The status text gets the resulting row count.
            setStatus(Resources.getText("MSG.msgSearchResult", "" + tableModel.getRowCount()));
        } catch (Exception e) {
            Messages.setMessage(e);
        }
        try {
            // With no earlier selection (-1) or an index past the new row count, JTable throws
            // IllegalArgumentException, which is swallowed so loading still completes.
            table.setRowSelectionInterval(selectedRow, selectedRow);
            table.setColumnSelectionInterval(selectedColumn, selectedColumn);
        } catch (Exception x) {
        }
        // The caller's list is left empty.
        vValues.clear();
        vValues = null;
    }

    /**
     * Returns the row number with the given value in the ID table column.
     * @param movieID
     * @return row with the movie
     */
    public int getRowNumberWithID(String movieID) {
        // A linear scan comparing the toString of column 0 with the ID; the first match wins, and
        // -1 means none.
        int row = -1;
        cancelEdit();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.getValueAt(i, 0).toString().equals(movieID)) {
                row = i;
                break;
            }
        }
        return row;
    }

    /**
     * Updates the values of the row with the given ID.
     * @param ID
     * @param values
     */
    public void updateRow(String ID, Object[] values) {
        cancelEdit();
        // values[i] is written to model column i starting at 0, and each written cell is recorded
        // in the cache; an unknown ID changes nothing.
        int row = getRowNumberWithID(ID);
        if (row != -1) {
            for (int i = 0; i < values.length; i++) {
                tableModel.setValueAt(values[i], row, i);
                addRowToCache(row, i);
            }
        }
    }

    /**
     * With model true, every model column is returned in model order; with false, only the shown
     * columns in view order. Each value becomes its toString, and null becomes "".
     */
    public Object[] getValuesAtRow(int row, boolean model) {
        cancelEdit();
        Object value = null;
        Object[] sValues;
        if (model) {
            sValues = new Object[tableModel.getColumnCount()];
        } else {
            sValues = new Object[table.getColumnCount()];
        }
        for (int i = 0; i < sValues.length; i++) {
            if (model) {
                value = tableModel.getValueAt(row, i);
            } else {
                value = table.getValueAt(row, i);
            }
            if (value != null) {
                sValues[i] = value.toString();
            } else {
                // value == null
                sValues[i] = "";
            }
        }
        return sValues;
    }

    /**
     * Adds the new values as new row and dereferences the LinkedList afterwards.
     * @param linkedValues
     */
    public void addRow(LinkedList linkedValues) {
        // Consumes the list; with lastRowNumber at 2, the next row added gets "3" in column 0.
        Object[] values;
        while (linkedValues.size() > 0) {
            values = ((DCObject) linkedValues.removeFirst()).getValues();
            // Column 0 is overwritten with a number no earlier row of this panel had, so it also
            // serves as the row's cache key, after rows were removed as well.
            values[0] = "" + (++lastRowNumber);
            // This fires an INSERT event, which tableChanged receives.
            tableModel.addRow(values);
            values = null;
        }
        // The caller's list is left empty.
        linkedValues.clear();
        linkedValues = null;
    }

    public void clearTable() {
        // lastRowNumber is not reset, so rows added after a clear keep counting up, and cached
        // edits are dropped along with the rows.
        cancelEdit();
        cache.clear();
        tableModel.removeTableModelListener(tableChangeListener);
        tableModel.setRowCount(0);
        tableModel.addTableModelListener(tableChangeListener);
        setStatus(Resources.getText("MSG.msgTableCleared"));
    }

    /**
     * Update the row with the given values. Just set those values that are not null or empty.
     * @param row
     * @param values
     * @param useEmpty false to keep existing non-empty values
     * @param allIndexes
     */
    public void updateRowAt(int row, Object[] values, boolean useEmpty, int[] allIndexes) {
        // values[i] goes to model column allIndexes[i], so allIndexes must be at least as long as
        // values. Empty or null new values never overwrite. With useEmpty false, old "1999" and
        // new "2001" keep "1999". With useEmpty true the result is "2001". Old "" and new "2001"
        // give "2001" in both cases.
        cancelEdit();
        Object newValue;
        Object oldValue;
        for (int i = 0; i < values.length; i++) {
            newValue = values[i];
            oldValue = tableModel.getValueAt(row, allIndexes[i]);
            if (!useEmpty && oldValue != null && !oldValue.toString().trim().equals("")) {
                newValue = oldValue;
            }
            if (newValue == null || newValue.toString().trim().equals("")) {
                newValue = oldValue;
            }
            tableModel.setValueAt(newValue, row, allIndexes[i]);
            // Each written cell is recorded in the cache under the row's key.
            addRowToCache(row, allIndexes[i]);
        }
    }

    /**
     * Get the data for the internet update from the selected rows.
     * @param selectedRows
     * @return array with the row index [.][0] and the value of the second column [.][1]
     */
    private Object[][] getDataForInternetUpdate(int[] selectedRows) {
        // Returns null after showing a message when nothing is selected. Selected rows [4, 7] give
        // {{4, value of column 1 in row 4}, {7, value of column 1 in row 7}}, with null values
        // turned into "".
        cancelEdit();
        Vector vTitles = new Vector(0);
        Vector vRows = new Vector(0);
        Object[][] data = null;
        Object obj = null;
        if (selectedRows == null || selectedRows.length < 1) {
            new MessageBox(Resources.getText("MSG.msgSelectRowUpdate"), 2);
        } else {
            // start update with selected rows
            for (int i = 0; i < selectedRows.length; i++) {
                obj = tableModel.getValueAt(selectedRows[i], 1);
                vTitles.add((obj == null) ? "" : obj);
                vRows.add(new Integer(selectedRows[i]));
            }
            // A second pass pairs the row index with the column 1 value at the same position.
            data = new Object[vTitles.size()][2];
            for (int i = 0; i < data.length; i++) {
                data[i][0] = vRows.elementAt(i);
                data[i][1] = vTitles.elementAt(i);
            }
            return data;
        }
        return null;
    }

    /**
     * The data may be null when nothing was selected and is passed on as is; the daemon thread
     * does not keep the JVM running and runs at minimum priority.
     */
    public void startAmazonUpdate() {
        cancelEdit();
        Messages.setMessage(Resources.getText("MSG.msgAmazonUpdateStarts"), 0);
        Object[][] data = getDataForInternetUpdate(table.getSelectedRows());
        Thread amazon = new Thread(new AmazonUpdate(data, this));
        amazon.setDaemon(true);
        amazon.setPriority(Thread.MIN_PRIORITY);
        amazon.start();
    }

    /**
     * Same as startAmazonUpdate but without the starting message.
     */
    public void startIMDBUpdate() {
        cancelEdit();
        Object[][] data = getDataForInternetUpdate(table.getSelectedRows());
        Thread imdb = new Thread(new ImdbUpdate(data, this));
        imdb.setDaemon(true);
        imdb.setPriority(Thread.MIN_PRIORITY);
        imdb.start();
    }

    /**
     * The record form gets the cached object when this row's key has cached edits, otherwise a new
     * object filled from all model columns of the row.
     */
    public void openRecord() {
        cancelEdit();
        int row = table.getSelectedRow();
        if (row == -1) {
            new MessageBox(Resources.getText("MSG.msgSelectRowToOpen"), 2);
            return;
        }
        Object[] values = new Object[tableModel.getColumnCount()];
        Object obj = null;
        for (int i = 0; i < values.length; i++) {
            obj = tableModel.getValueAt(row, i);
            values[i] = (obj == null) ? "" : obj;
        }
        DCObject dcobj = null;
        String movieID = tableModel.getValueAt(row, 0).toString();
        if (cache.containsKey(movieID)) {
            // use instance from cache
            dcobj = (DCObject) cache.get(movieID);
        } else {
            dcobj = getModule().getDataCrowObject();
            dcobj.setValues(getValuesAtRow(table.getSelectedRow(), true));
        }
        // The finder/locate option is enabled only when this panel is a TableSearchPanel.
        boolean showFinderLocate = this instanceof TableSearchPanel;
        new RecordForm(showFinderLocate, dcobj, getModule().isImdbUpdateAllowed(), getModule().isAmazonUpdateAllowed(), this.getClass(), row);
    }

    /**
     * Removes all rows with the indexes, starting with the last index.
     * @param allRows
     */
    public void removeRows(int[] allRows) {
        // Removing from the last index backwards keeps the lower indexes valid. For [1, 3], row 3
        // goes first, then row 1; in ascending order, the second removal would hit what was row 4.
        // This assumes allRows is sorted ascending.
        cancelEdit();
        for (int i = allRows.length - 1; i > -1; i--) {
            tableModel.removeRow(allRows[i]);
        }
    }

    /**
     * Print mandatory markers
     * @param dcobj
     */
    public void setRequiredFields(DCObject dcobj) {
        // Walks vColumns, which holds every column including hidden ones, in model order, so
        // counter i is the field index passed to isRequired.
        TableColumn tc;
        int i = 0;
        for (Enumeration e = vColumns.elements(); e.hasMoreElements();) {
            tc = (TableColumn) e.nextElement();
            if (dcobj.isRequired(i)) {
                tc.setHeaderRenderer(ComponentFactory.getRequiredTableHeaderRenderer());
            } else {
                tc.setHeaderRenderer(ComponentFactory.getTableHeaderRenderer());
            }
            i++;
        }
    }

    /**
     * Builds one new module object per model row from all model columns; cached objects are not
     * used here.
     */
    private DCObject[] getData() {
        Object[] data;
        DCObject[] dcobjs = new DCObject[tableModel.getRowCount()];
        for (int i = 0; i < dcobjs.length; i++) {
            data = getValuesAtRow(i, true);
            dcobjs[i] = getModule().getDataCrowObject();
            dcobjs[i].setValues(data);
        }
        return dcobjs;
    }

    public void createPdfReport() {
        new TableToFileExporter(getData(), 0);
    }

    /**
     * Records the current value of one cell on the cached object of that row, creating the object
     * on first use. Row or column -1 is skipped; the listener passes the selected row, which is -1
     * with no selection, and the event column, which is -1 (ALL_COLUMNS) for whole-row events. The
     * listener is attached again on every return, including when the caller had removed it.
     */
    private void addRowToCache(int row, int column) {
        tableModel.removeTableModelListener(tableChangeListener);
        if (row != -1 && column != -1) {
            DCObject dcobj;
            String movieID = tableModel.getValueAt(row, 0).toString();
            // A new object is filled from the whole row and undoChanges is called on it before the
            // single edited column is set below.
            if (!cache.containsKey(movieID)) {
                // add new DCObject
                dcobj = getModule().getDataCrowObject();
                dcobj.setValues(getValuesAtRow(row, true));
                dcobj.undoChanges();
            } else {
                // use instance from cache
                dcobj = (DCObject) cache.get(movieID);
            }
            dcobj.setValue(column, tableModel.getValueAt(row, column));
            cache.put(movieID, dcobj);
        }
        tableModel.addTableModelListener(tableChangeListener);
    }

    /**
     * Menu action that exports all rows through createPdfReport.
     */
    public class CreatePdfReport implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            createPdfReport();
        }
    }

    /**
     * On a right-button release with at most one row selected, the cell under the pointer is
     * selected before the popup opens, while a multi-row selection is kept. A release with a click
     * count of 2 opens the record.
     */
    private class TableMouseListener implements MouseListener {

        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e)) {

                if (table.getSelectedRows() != null && table.getSelectedRows().length < 2) {
                    // 1. get selected column and row
                    int r = table.rowAtPoint(e.getPoint());
                    // An already selected column is kept; otherwise the column under the pointer
                    // is used.
                    int c = table.getSelectedColumn() != -1 ? table.getSelectedColumn() : table.columnAtPoint(e.getPoint());
                    // 2. select table element under the mouse
                    table.setRowSelectionInterval(r, r);
                    table.setColumnSelectionInterval(c, c);

                    // 3. render the cell as selected and focused
                    DCTableCellRenderer renderer = (DCTableCellRenderer) table.getCellRenderer(r, c);
                    // The renderer is asked for the cell's component with both the selected and
                    // the focused flags set.
                    renderer.getTableCellRendererComponent(table, tableModel.getValueAt(r, c), true, true, r, c);
                }

                popupMenu.show(table, e.getX(), e.getY());
            }

            // Checked for any mouse button, after the popup handling.
            if (e.getClickCount() == 2) {
                openRecord();
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
        }
    }

    /**
     * With nothing selected, the last row is removed. Selected rows, which JTable returns in
     * ascending order, are removed from the highest down; [0, 2] removes row 2 and then row 0.
     */
    public class RemoveRowAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (tableModel.getRowCount() < 1) {
                return;
            }
            int[] rows = table.getSelectedRows();
            if (rows.length == 0) {
                tableModel.removeRow(tableModel.getRowCount() - 1);
            } else {
                for (int i = rows.length; i > 0; i--) {
                    tableModel.removeRow(rows[i - 1]);
                }
            }
        }
    }

    /**
     * Adds one blank module object; addRow gives it the next row number in column 0.
     */
    public class AddRowAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            LinkedList values = new LinkedList();
            values.add(getModule().getDataCrowObject());
            addRow(values);
        }
    }

    /**
     * Every non-empty value from the dialog, other than "-1", is written to its model column on
     * every row and cached; with values ["", "Drama", "-1"], only column 1 changes. The dialog is
     * disposed on every path.
     */
    public class UpdateAllAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            UpdateAllDialog dialog = new UpdateAllDialog(getModule().getDataCrowObject(), DataCrow.mainFrame);
            try {
                if (dialog.isSuccess()) {
                    dialog.setModal(false);
                    Object[] values = dialog.getData();
                    int rows = tableModel.getRowCount();
                    tableModel.removeTableModelListener(tableChangeListener);
                    for (int row = 0; row < rows; row++) {
                        for (int col = 0; col < values.length; col++) {
                            if (values[col] == null || StringUtils.isEmpty(values[col].toString()) || values[col].toString().equals("-1")) {
                                continue;
                            }
                            tableModel.setValueAt(values[col], row, col);
                            addRowToCache(row, col);
                        }
                    }
                    // addRowToCache may have attached it again already
                    tableModel.removeTableModelListener(tableChangeListener);
                    // After the remove just above, this leaves the listener registered again.
                    tableModel.addTableModelListener(tableChangeListener);
                }
            } catch (Exception x) {
                Messages.setMessage(x);
            } finally {
                dialog.dispose();
            }

        }
    }

    public class FieldSelectorAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            startFieldSelector();
        }
    }

    /**
     * Only INSERT and UPDATE events are handled, with the selected row rather than the event's
     * rows; INSERT events from addRow report column -1, so addRowToCache skips them.
     */
    private class TableValueChangedAction implements TableModelListener {

        public void tableChanged(TableModelEvent e) {
            if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.UPDATE) {
                int row = table.getSelectedRow();
                addRowToCache(row, e.getColumn());
            }
        }
    }

    /**
     * Menu action that opens the selected row.
     */
    public class OpenRecordAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            openRecord();
        }
    }

    /**
     * Button action that clears all rows and the cache.
     */
    public class ClearButtonAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            clearTable();
        }
    }

    /**
     * Panel with actions for the table. By default contains save and clear button.
     */
    public static class TableActionsPanel extends JPanel {

        /**
         * All four buttons are created, even when the add and remove buttons are not placed.
         */
        private JButton buttonClear, buttonSave;
        private JButton buttonAddRow;
        private JButton buttonRemoveRow;
        /**
         * The panel whose inner actions the buttons call.
         */
        private final TablePanel tablePanel;

        /**
         * Clear, add and remove are wired to the given panel's inner actions here. The save button
         * does nothing until a listener is added through addSaveActionListener. Add and remove
         * take grid columns 0 and 1 only when addrow is true; save and clear always sit in columns
         * 2 and 3.
         */
        public TableActionsPanel(TablePanel tablePanel, boolean addrow) {
            this.tablePanel = tablePanel;
            setLayout(Layout.getGBL());
            buttonSave = ComponentFactory.getButton(Resources.getText("LBL.lblSaveChanges"));
            buttonClear = ComponentFactory.getButton(Resources.getText("LBL.lblClear"));
            buttonAddRow = ComponentFactory.getButton(Resources.getText("LBL.lblAddRow"));
            buttonRemoveRow = ComponentFactory.getButton(Resources.getText("LBL.lblRemoveRow"));
            buttonSave.setMnemonic(KeyEvent.VK_S);
            buttonClear.setMnemonic(KeyEvent.VK_C);
            buttonAddRow.setMnemonic(KeyEvent.VK_A);
            buttonRemoveRow.setMnemonic(KeyEvent.VK_R);
            buttonSave.setToolTipText(Resources.getText("TLT.tpSaveChanges"));
            buttonClear.setToolTipText(Resources.getText("TLT.tpClear"));
            buttonAddRow.setToolTipText(Resources.getText("TLT.tpAddRow"));
            buttonRemoveRow.setToolTipText(Resources.getText("TLT.tpRemoveRow"));
            buttonClear.addActionListener(tablePanel.new ClearButtonAction());
            buttonAddRow.addActionListener(tablePanel.new AddRowAction());
            buttonRemoveRow.addActionListener(tablePanel.new RemoveRowAction());
            if (addrow) {
                add(buttonAddRow, Layout.getGBC(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                add(buttonRemoveRow, Layout.getGBC(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            }
            add(buttonSave, Layout.getGBC(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            add(buttonClear, Layout.getGBC(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        }

        /**
         * The only way to give the save button behaviour.
         */
        public void addSaveActionListener(ActionListener al) {
            buttonSave.addActionListener(al);
        }

        /**
         * Removes a listener added through addSaveActionListener.
         */
        public void removeSaveActionListener(ActionListener al) {
            buttonSave.removeActionListener(al);
        }
    }

    /**
     * The popup menu of the table.
     */
    public static class PopupMenu extends JPopupMenu {

        /**
         * menuSave, menuDelete, menuIMDB and menuAmazon get their listeners only through the
         * add...ActionListener methods.
         */
        JMenuItem menuOpen, menuSave, menuDelete, menuUpdateAll, menuIMDB, menuAmazon;
        JMenuItem menuRemoveRow, menuAddRow, menuReportPdf, menuFieldSelector;
        private final TablePanel tablePanel;

        /**
         * Field selector and update-all always come first, followed by a separator. Save is always
         * present. Each flag only decides whether its item is added, and IMDB, Amazon and PDF each
         * get their own preceding separator.
         */
        public PopupMenu(TablePanel tablePanel, boolean imdb, boolean amazon, boolean delete, boolean addRemove, boolean openRecord, boolean pdfExport) {
            this.tablePanel = tablePanel;

            menuOpen = new JMenuItem(Resources.getText("LBL.lblOpenRecord"));
            menuSave = new JMenuItem(Resources.getText("LBL.lblSave"));
            menuDelete = new JMenuItem(Resources.getText("LBL.lblDelete"));
            menuIMDB = new JMenuItem(Resources.getText("LBL.lblIMDBUpdate"));
            menuAmazon = new JMenuItem(Resources.getText("LBL.lblAmazonUpdate"));
            menuRemoveRow = new JMenuItem(Resources.getText("LBL.lblRemoveRow"));
            menuAddRow = new JMenuItem(Resources.getText("LBL.lblAddRow"));
            menuReportPdf = new JMenuItem(Resources.getText("LBL.lblExportToPDF"));
            menuFieldSelector = new JMenuItem(Resources.getText("LBL.lblShowFieldSelector"));
            menuUpdateAll = new JMenuItem(Resources.getText("LBL.lblUpdateAll"));

            // tablePanel.new binds each action to the given panel rather than to any enclosing
            // instance.
            menuFieldSelector.addActionListener(tablePanel.new FieldSelectorAction());
            menuOpen.addActionListener(tablePanel.new OpenRecordAction());
            menuRemoveRow.addActionListener(tablePanel.new RemoveRowAction());
            menuAddRow.addActionListener(tablePanel.new AddRowAction());
            menuReportPdf.addActionListener(tablePanel.new CreatePdfReport());
            menuUpdateAll.addActionListener(tablePanel.new UpdateAllAction());

            add(menuFieldSelector);
            add(menuUpdateAll);
            add(new JSeparator(SwingConstants.HORIZONTAL));

            if (openRecord) {
                add(menuOpen);
            }
            add(menuSave);
            if (delete) {
                add(menuDelete);
            }
            if (addRemove) {
                add(menuRemoveRow);
                add(menuAddRow);
            }

            if (imdb) {
                add(new JSeparator(SwingConstants.HORIZONTAL));
                add(menuIMDB);
            }
            if (amazon) {
                add(new JSeparator(SwingConstants.HORIZONTAL));
                add(menuAmazon);
            }
            if (pdfExport) {
                add(new JSeparator(SwingConstants.HORIZONTAL));
                add(menuReportPdf);
            }
        }

        /**
         * The listener is attached even when the Amazon item was not added to the menu.
         */
        public void addAmazonActionListener(ActionListener al) {
            menuAmazon.addActionListener(al);
        }

        /**
         * The listener is attached even when the delete item was not added.
         */
        public void addDeleteActionListener(ActionListener al) {
            menuDelete.addActionListener(al);
        }

        /**
         * The listener is attached even when the IMDB item was not added.
         */
        public void addIMDBActionListener(ActionListener al) {
            menuIMDB.addActionListener(al);
        }

        /**
         * The save item is always in the menu, so this listener can always be reached.
         */
        public void addSaveActionListener(ActionListener al) {
            menuSave.addActionListener(al);
        }
    }
}

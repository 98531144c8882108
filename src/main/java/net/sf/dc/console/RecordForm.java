/*
 * Opens a non-modal dialog showing a record's fields as text fields, with a Save button and
 * optional Locate, IMDB and Amazon buttons. The target panel is looked up by class on the main
 * frame. Save passes the first field's text and all field texts to that panel's updateRow and then
 * closes the dialog. Every other button first selects and scrolls to the given row in the panel's
 * table, then IMDB or Amazon starts that panel's update.
 */
package net.sf.dc.console;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.sf.dc.core.DataCrow;
import net.sf.dc.core.objects.DCObject;
import net.sf.ixbevan.util.Resources;

/**
 * A record's fields for editing; Save puts them into the row of the panel it came from.
 */
public class RecordForm extends JDialog {

    private final JTextField[] fields;
    private final TablePanel panel;
    private final int row;
    private final JPanel panelButtons = new JPanel();

    public RecordForm(boolean showFinderLocate, DCObject dcobj, boolean imdb, boolean amazon, Class panelClass, int row) {
        super(DataCrow.mainFrame, Resources.getText("LBL.lblOpenRecord"), false);
        this.panel = DataCrow.mainFrame.getTablePanel(panelClass);
        this.row = row;
        // One text field per value; createFieldsPanel fills the array, so fields[0] exists only
        // when the record has at least one field.
        fields = new JTextField[dcobj.getValues().length];
        JPanel panelFields = UpdateAllDialog.createFieldsPanel(dcobj, fields);
        // Field 0 is the key passed to updateRow, so it is kept read-only.
        fields[0].setEditable(false);
        addButton("LBL.lblSave", true);
        addButton("LBL.lblLocate", showFinderLocate);
        addButton("LBL.lblIMDBUpdate", imdb);
        addButton("LBL.lblAmazonUpdate", amazon);
        getContentPane().add(panelFields, BorderLayout.CENTER);
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(DataCrow.mainFrame);
        // Being non-modal, the dialog is shown and the constructor returns at once.
        setVisible(true);
    }

    /**
     * Each button's action command is its resource key, which FormAction compares to choose the
     * action; a false show adds no button.
     */
    private void addButton(String key, boolean show) {
        if (show) {
            JButton button = new JButton(Resources.getText(key));
            button.setActionCommand(key);
            button.addActionListener(new FormAction());
            panelButtons.add(button);
        }
    }

    private class FormAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String key = e.getActionCommand();
            if (key.equals("LBL.lblSave")) {
                panel.updateRow(fields[0].getText(), UpdateAllDialog.getTexts(fields));
                dispose();
                return;
            }
            // Any button but Save, Locate included, selects the row and scrolls it into view; row
            // must still be within the table, or the selection call throws.
            panel.table.setRowSelectionInterval(row, row);
            panel.table.scrollRectToVisible(panel.table.getCellRect(row, 0, true));
            if (key.equals("LBL.lblIMDBUpdate")) {
                panel.startIMDBUpdate();
            } else if (key.equals("LBL.lblAmazonUpdate")) {
                panel.startAmazonUpdate();
            }
        }
    }
}

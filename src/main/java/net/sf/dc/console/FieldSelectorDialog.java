/*
 * Lets the user choose which table columns stay shown, with one check box per column in a
 * single-column grid: visible columns start checked and hidden ones unchecked. The constructor
 * builds the modal dialog but does not show it. After the caller shows it, isSuccessful tells
 * whether OK closed it and getHiddenFields returns the columns whose boxes are unchecked. The
 * columns and their check boxes are kept in two vectors at the same index, and getHiddenFields
 * relies on that pairing.
 */
package net.sf.dc.console;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

import net.sf.dc.core.DataCrow;
import net.sf.ixbevan.util.Resources;

/**
 * A check box per table column; checked columns are shown.
 */
public class FieldSelectorDialog extends JDialog {

    /**
     * Static, so one value is shared by every instance; the constructor resets it to false, so a
     * dialog closed any way other than OK reads as not successful.
     */
    private static boolean successful = false;

    /**
     * Parallel to checkBoxes: the column at index i is shown or hidden by the check box at index
     * i.
     */
    private final Vector columns = new Vector();
    private final Vector checkBoxes = new Vector();

    public FieldSelectorDialog(Vector visibleColumns, Vector hiddenColumns) {
        super(DataCrow.mainFrame, Resources.getText("LBL.lblShowFieldSelector"), true);
        successful = false;
        // GridLayout(0, 1) puts one check box per row, with as many rows as there are columns.
        JPanel panelFields = new JPanel(new GridLayout(0, 1));
        addColumns(visibleColumns, true, panelFields);
        addColumns(hiddenColumns, false, panelFields);

        JButton buttonOk = new JButton("OK");
        buttonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only OK sets the flag; dispose closes the modal dialog and returns control to
                // the caller that showed it.
                successful = true;
                dispose();
            }
        });
        JPanel panelButtons = new JPanel();
        panelButtons.add(buttonOk);
        getContentPane().add(panelFields, BorderLayout.CENTER);
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(DataCrow.mainFrame);
    }

    /**
     * Appends each column with a check box labelled by its header, checked when visible is true;
     * both vectors grow together so their indexes stay aligned.
     */
    private void addColumns(Vector tableColumns, boolean visible, JPanel panel) {
        for (int i = 0; i < tableColumns.size(); i++) {
            TableColumn tc = (TableColumn) tableColumns.elementAt(i);
            JCheckBox checkBox = new JCheckBox(tc.getHeaderValue().toString(), visible);
            columns.add(tc);
            checkBoxes.add(checkBox);
            panel.add(checkBox);
        }
    }

    /** True when the dialog was closed with OK. */
    public static boolean isSuccessful() {
        return successful;
    }

    /**
     * Keeps the order in which columns were added: with visible [A, B], hidden [C], B unchecked
     * and C left unchecked, the result is [B, C].
     */
    public Vector getHiddenFields() {
        Vector fields = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            if (!((JCheckBox) checkBoxes.elementAt(i)).isSelected()) {
                fields.add(columns.elementAt(i));
            }
        }
        return fields;
    }
}

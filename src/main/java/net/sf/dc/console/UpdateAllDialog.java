/*
 * A modal dialog with one text field per field of the given record, prefilled with its values. The
 * constructor shows it and blocks until OK or Cancel hides it. Afterwards isSuccess tells which
 * button closed it and getData returns the texts typed. The static helpers createFieldsPanel and
 * getTexts are also used by RecordForm to build the same label-and-field grid and read it back.
 */
package net.sf.dc.console;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.sf.dc.core.objects.DCObject;
import net.sf.ixbevan.util.Resources;

/**
 * Asks for a value per field, to go into every row; shown by the constructor.
 */
public class UpdateAllDialog extends JDialog {

    /**
     * Stays false when the window is closed without pressing a button.
     */
    private boolean success = false;
    private final JTextField[] fields;

    public UpdateAllDialog(DCObject dcobj, Frame owner) {
        super(owner, Resources.getText("LBL.lblUpdateAll"), true);
        // One text field per value of the record.
        fields = new JTextField[dcobj.getValues().length];
        final JButton buttonOk = new JButton("OK");
        JButton buttonCancel = new JButton("Cancel");
        ActionListener close = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // One listener serves both buttons; comparing the event source tells OK from
                // Cancel.
                success = e.getSource() == buttonOk;
                setVisible(false);
            }
        };
        buttonOk.addActionListener(close);
        buttonCancel.addActionListener(close);
        JPanel panelButtons = new JPanel();
        panelButtons.add(buttonOk);
        panelButtons.add(buttonCancel);
        getContentPane().add(createFieldsPanel(dcobj, fields), BorderLayout.CENTER);
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
        // Being modal, this call returns only after a button hides the dialog; the fields can
        // still be read afterwards.
        setVisible(true);
    }

    /** A label and a text field, holding the record's value, per field. */
    static JPanel createFieldsPanel(DCObject dcobj, JTextField[] fields) {
        // Two columns, a label then its field, with five-pixel gaps; rows are added as needed.
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        for (int i = 0; i < fields.length; i++) {
            // Fills the caller's array in place, so it must have one slot per field of the record;
            // each value is shown through toString.
            fields[i] = new JTextField(dcobj.getValue(i).toString(), 30);
            panel.add(new JLabel(dcobj.getField(i).getLabel()));
            panel.add(fields[i]);
        }
        return panel;
    }

    /**
     * Returns the texts by index as Strings in an Object array, untrimmed.
     */
    static Object[] getTexts(JTextField[] fields) {
        Object[] texts = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            texts[i] = fields[i].getText();
        }
        return texts;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The values typed, by field; "" leaves a column as it is. */
    public Object[] getData() {
        return getTexts(fields);
    }
}

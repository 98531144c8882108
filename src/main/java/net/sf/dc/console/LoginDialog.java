/*
 * Shows a modal database prompt prefilled with the stored Connection_String setting. The
 * constructor does not show it, so the caller's setVisible(true) blocks until OK hides it.
 */
package net.sf.dc.console;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.sf.ixbevan.jflexsett.settings.Settings;

/**
 * Asks for the database: a name under data/, or //host/name for a server. OK stores it,
 * Cancel ends the program.
 */
public class LoginDialog extends JDialog {

    /**
     * The setting is read once, when the dialog is built, so a later change to it does not reach
     * an existing dialog.
     */
    private final JTextField fieldDatabase = new JTextField(Settings.getValueAsString("Connection_String"), 20);

    public LoginDialog() {
        setTitle("Login");
        setModal(true);
        JButton buttonOk = new JButton("OK");
        JButton buttonCancel = new JButton("Cancel");
        buttonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The text is trimmed so surrounding spaces are not stored; hiding the dialog
                // rather than disposing it releases the blocked caller.
                Settings.setValue("Connection_String", fieldDatabase.getText().trim());
                setVisible(false);
            }
        });
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(new JLabel("Database"));
        getContentPane().add(fieldDatabase);
        getContentPane().add(buttonOk);
        getContentPane().add(buttonCancel);
        // Pressing Enter in the text field triggers OK.
        getRootPane().setDefaultButton(buttonOk);
        pack();
        setLocationRelativeTo(null);
    }
}

package net.sf.dc.console;

import javax.swing.JOptionPane;

import net.sf.ixbevan.util.SwingUtil;

/**
 * A modal message dialog, shown by the constructor.
 */
public class MessageBox {

    /**
     * @param type 1 or 5 an error, 2 a warning, else information
     */
    public MessageBox(String message, int type) {
        // Any type other than 1, 2 or 5 is shown as information.
        int optionType = JOptionPane.INFORMATION_MESSAGE;
        if (type == 1 || type == 5) {
            optionType = JOptionPane.ERROR_MESSAGE;
        } else if (type == 2) {
            optionType = JOptionPane.WARNING_MESSAGE;
        }
        // Blocks until the dialog is closed.
        JOptionPane.showMessageDialog(SwingUtil.getRootFrame(), message, "Message", optionType);
    }
}

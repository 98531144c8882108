package net.sf.dc.console;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of the main frame, with a status line.
 */
public class DataCrowPanel extends JPanel {

    /**
     * A single space keeps the status line's height while it has no text.
     */
    protected final JLabel labelStatus = new JLabel(" ");

    public void setStatus(String text) {
        labelStatus.setText(text);
    }
}

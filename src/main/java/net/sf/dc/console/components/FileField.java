/*
 * A panel pairing a text field with a browse button. The button opens a file chooser starting at
 * the typed path, either as an open or a save dialog and optionally for directories only, as
 * chosen at construction. Approving puts the chosen path in the field; cancelling leaves the field
 * unchanged. getFileAsString reads the trimmed text.
 */
package net.sf.dc.console.components;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field with a browse button.
 */
public class FileField extends JPanel {

    private final JTextField text = new JTextField();
    private final boolean save;
    private final boolean directoriesOnly;

    /**
     * @param save the browse button shows a save dialog instead of an open dialog
     * @param directoriesOnly the browse button picks directories
     */
    public FileField(boolean save, boolean directoriesOnly) {
        this.save = save;
        this.directoriesOnly = directoriesOnly;
        setLayout(new BorderLayout());
        JButton browse = new JButton("...");
        browse.addActionListener(new BrowseAction());
        add(text, BorderLayout.CENTER);
        add(browse, BorderLayout.EAST);
    }

    public String getFileAsString() {
        return text.getText().trim();
    }

    private class BrowseAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The typed path becomes the chooser's starting point.
            JFileChooser chooser = new JFileChooser(getFileAsString());
            if (directoriesOnly) {
                // Without this the chooser keeps its default of files only.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }
            int result = save ? chooser.showSaveDialog(FileField.this) : chooser.showOpenDialog(FileField.this);
            if (result == JFileChooser.APPROVE_OPTION) {
                // The chooser's path is stored as the chooser gives it, not trimmed or made
                // absolute here.
                text.setText(chooser.getSelectedFile().getPath());
            }
        }
    }
}

/*
 * Creates plain Swing components and table-header renderers in one place, each call returning a
 * new object. The header renderers take the look-and-feel's header background and border and
 * centre the text. They differ only in text colour: black for normal columns, red for required
 * ones.
 */
package net.sf.dc.console.components;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ComponentFactory {

    public static JButton getButton(String text) {
        return new JButton(text);
    }

    public static JLabel getLabel(String text) {
        return new JLabel(text);
    }

    public static JComboBox getComboBox() {
        return new JComboBox();
    }

    public static JTextArea getTextArea() {
        return new JTextArea();
    }

    public static TableCellRenderer getTableHeaderRenderer() {
        return getHeaderRenderer(Color.BLACK);
    }

    /** The header of a required field: red text. */
    public static TableCellRenderer getRequiredTableHeaderRenderer() {
        return getHeaderRenderer(Color.RED);
    }

    /**
     * A new renderer per call, so changing one renderer does not affect columns that use another.
     */
    private static TableCellRenderer getHeaderRenderer(Color foreground) {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setForeground(foreground);
        renderer.setBackground(UIManager.getColor("TableHeader.background"));
        renderer.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        renderer.setHorizontalAlignment(JLabel.CENTER);
        return renderer;
    }
}

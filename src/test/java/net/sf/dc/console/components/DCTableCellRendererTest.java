/*
 * Checks that DCTableCellRenderer takes its row colours and tooltip switch from Settings.
 * Unselected rows alternate between the even and odd colours and a selected row is light grey. A
 * tooltip shows the cell text, and long text is cut to 175 characters plus "..". When tooltips are
 * off there is no tooltip, and the table is not registered with the shared ToolTipManager.
 */
package net.sf.dc.console.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ToolTipManager;

import net.sf.ixbevan.jflexsett.settings.Settings;

import org.junit.Test;

public class DCTableCellRendererTest {

    @Test
    public void paintsRowsAndShowsTooltips() {
        Settings.setValue("Show_Table_Tooltip", Boolean.TRUE);
        Settings.setValue("Even_Row_color", Color.YELLOW);
        Settings.setValue("Odd_Row_color", Color.CYAN);
        JTable table = new JTable(2, 1);
        DCTableCellRenderer renderer = new DCTableCellRenderer();
        assertEquals(Color.YELLOW, renderer.getTableCellRendererComponent(table, "a", false, false, 0, 0).getBackground());
        assertEquals(Color.CYAN, renderer.getTableCellRendererComponent(table, "b", false, false, 1, 0).getBackground());
        // The selected flag wins over the odd-row colour of row 1.
        assertEquals(Color.LIGHT_GRAY, renderer.getTableCellRendererComponent(table, "b", true, false, 1, 0).getBackground());

        char[] text = new char[300];
        Arrays.fill(text, 'x');
        JComponent c = (JComponent) renderer.getTableCellRendererComponent(table, new String(text), false, false, 0, 0);
        // A 300-character value gives its first 175 characters followed by "..".
        assertEquals(new String(text, 0, 175) + "..", c.getToolTipText());
        assertEquals("short", ((JComponent) renderer.getTableCellRendererComponent(table, "short", false, false, 0, 0)).getToolTipText());

        Settings.setValue("Show_Table_Tooltip", Boolean.FALSE);
        // The tooltips-off case is checked on a newly built renderer after the setting is changed.
        c = (JComponent) new DCTableCellRenderer().getTableCellRendererComponent(table, "a", false, false, 0, 0);
        assertNull(c.getToolTipText());
        // With tooltips off, the table's mouse listeners do not include the shared ToolTipManager.
        assertFalse(Arrays.asList(table.getMouseListeners()).contains(ToolTipManager.sharedInstance()));
        // Settings are global, so the flag is set back for any later test in the same JVM.
        Settings.setValue("Show_Table_Tooltip", Boolean.TRUE);
    }
}

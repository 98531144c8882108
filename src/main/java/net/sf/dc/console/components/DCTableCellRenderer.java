package net.sf.dc.console.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import net.sf.ixbevan.jflexsett.settings.Settings;

public class DCTableCellRenderer extends DefaultTableCellRenderer {
	
    private Border focusBorder = UIManager.getBorder( "Table.focusCellHighlightBorder" );

	/**
	 * Whether this renderer has unregistered its table from the tooltips.
	 */
	private boolean disabled = false; 
	
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{ 
	    // Intercept so we can clear the select background and foreground

		JComponent c = (JComponent) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

	    // Read on every cell paint, so changing the setting takes effect on the next repaint
	    // without restarting.
	    if (Settings.getValueAsBoolean("Show_Table_Tooltip"))
	    {
		    // Re-registers the table and header only when this renderer unregistered them, so
		    // this runs once per switch back on.
		    if (disabled)
		    {
				ToolTipManager.sharedInstance().registerComponent(table);
				ToolTipManager.sharedInstance().registerComponent(table.getTableHeader());
				disabled = false;
		    }

		    // Dismiss the tool tip after 2 seconds
	    	int delay = 2000;
			// The dismiss delay is global to the shared ToolTipManager, so this changes it for
			// every component in the application.
			ToolTipManager.sharedInstance().setDismissDelay(delay);
	    	
	        
		    String text = value == null ? "" : value.toString();
		    int len = text.length();
		  
		    // Don't allow too many characters to be displayed with the tooltip
		    // or the display is hideous
		    if (len > 175)
		    {
		    	// Keeps 175 characters and appends two dots, so a 300 character value shows as 177
		    	// characters.
		    	text = text.substring(0,175);
		    	text += "..";
		    }
		    
		    // Turn off the delay when there is no tool tip text
		    if (len > 0)
		    {
			    c.setToolTipText(text );
			    setEnabled(table == null || table.isEnabled());
		    }
		    else
		    {
				// Uses the original length, so an empty or null value sets the global dismiss
				// delay to zero until a non-empty cell resets it to 2000.
				ToolTipManager.sharedInstance().setDismissDelay(0);
		    }
	    }
	    else
	    {
	    	if (!disabled)
	    	{
	    		disabled = true;
				ToolTipManager.sharedInstance().unregisterComponent(table);
				ToolTipManager.sharedInstance().unregisterComponent(table.getTableHeader());
	    	}
	    }
	    

	    Color oddRowColor = Settings.getValueAsColor("Odd_Row_color");
	    Color evenRowColor = Settings.getValueAsColor("Even_Row_color");


	    // Set black as the foreground just in case
	    setForeground(Color.BLACK);
	    
		// Selected rows get a light gray background with white text; unselected rows alternate by
		// view row index, so row 0 takes the even color.
		if (!isSelected)
		{
			if (row % 2 == 0)
			{
				setBackground(evenRowColor);
			}
			else
			{
				setBackground(oddRowColor);
			}
		}
		else
		{
			setBackground(Color.LIGHT_GRAY);
			setForeground(Color.WHITE);
		}

		// We want a white foreground and the focus border if focused.
		if (hasFocus)
		{
			setForeground(Color.WHITE);
			setBorder( focusBorder );
		}
		else
		{
			setBorder( noFocusBorder );
		}
		
	    return c;
	}

	/**
	 * Overridden for performance reasons.
	 */
	public void invalidate() {
	}

	/**
	 * Overridden for performance reasons.
	 */
	public void repaint() {
	}

	/**
	 * Overridden for performance reasons.
     * @param propertyName
     * @param oldValue
     * @param newValue
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	}

    /**
     * Overridden for performance reasons.
     */
    public void paint( Graphics g )
    {
        // Paints straight through the UI delegate, skipping the usual component painting path that
        // the empty overrides above leave unused.
        ui.update( g, this );
    }

	/**
	 * Always returns true.
	 * @see JComponent#isOpaque()
     * @return true
	 */
	public boolean isOpaque() {
	   return true;
	}

}

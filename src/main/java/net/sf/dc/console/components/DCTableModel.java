package net.sf.dc.console.components;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import net.sf.dc.core.modules.DCField;
import net.sf.dc.core.modules.DCModule;
import net.sf.ixbevan.util.Utilities;

public class DCTableModel extends DefaultTableModel
{

	private final DCModule module;


	public DCTableModel(DCModule module)
	{
		this.module = module;
	}
	
	/**
	 * Creates a (possibly) different display value from the original.
	 * @param columnIndex the column index
	 * @param value the value to be converted
	 * @return a displayable value
	 */
	private Object createDisplayValue(int columnIndex , Object value)
	{
		// With no module every value passes through unchanged.
		if (module != null)
		{
			// If the column to be changed is an image
			if (value != null && module.getFieldDefinition(columnIndex).getValueType() == DCField._IMAGE)
			{
				

				String file = value.toString(); 
				// Check that the value to be set is not already
				// a jpg or the path is too small (these are probably icons)
				if (!file.endsWith("jpg") && file.length() > 20)
				{
					// Read the image (file might be a URL)
					URL url = Utilities.createCachedImage(file);
				
					// If caching gives no URL, the original value is stored as it was.
					if (url != null)
					{
						// Fill in the value with the path of the image
		            	value = url.getPath();
					}

				}
			}
		}
		return value;
		
	}
	
    public void setValueAt(Object aValue, int row, int column)
    {
    	// Create the display value
    	Object displayValue = createDisplayValue(column, aValue);
    	// Stores the converted value, so getValueAt returns the cached image path instead of what
    	// the caller passed.
    	super.setValueAt(displayValue, row, column);
    }

	/**
	 * Adds a row to the end of the model.  The new row will contain
	 * <I>rowData</I>, which should be a <CODE>Vector</CODE> of the
	 * values for the new row.
	 * <p>
	 * If there are more columns in the model than there are
	 * elements in <I>rowData</I>, the remaining cells in
	 * the row are left as <CODE>null</CODE>.  Whereas, if
	 * there are fewer columns than elements in <I>rowData</I>,
	 * the superfluous data will be ignored.
	 *
	 * @param	rowData		the data for the new row
	 * @see		#setDataVector
	 */
	public void addRow(Vector rowData) 
	{
		int i = 0;
		Enumeration vals = rowData.elements();
	
	
		// Conversion looks up a field definition for every element, so a row longer than the
		// module's fields may fail here before the extra values can be ignored.
		while (vals.hasMoreElements())
		{
			Object value = vals.nextElement();
			Object displayValue = createDisplayValue(i, value);
			// Writes the converted values back into the caller's Vector, which is changed in
			// place.
			rowData.setElementAt(displayValue,i);
			i++;
		}
	
		super.addRow(rowData);
	}

	/**
	 * Adds a row to the end of the model.  The new row will contain
	 * <I>rowData</I>, which should be an array of the
	 * values for the new row.
	 * <p>
	 * If there are more columns in the model than there are
	 * elements in <I>rowData</I>, the remaining cells in
	 * the row are left as <CODE>null</CODE>.  Whereas, if
	 * there are fewer columns than elements in <I>rowData</I>,
	 * the superfluous data will be ignored.
	 *
	 * @param	rowData		the data for the new row
	 * @see		#setDataVector
	 */
	public void addRow(Object[] rowData) 
	{
	
		int k = 0;
		while (k < rowData.length)
		{
			Object value = rowData[k];
			Object displayValue = createDisplayValue(k, value);
			// Overwrites the caller's array in place before it is handed to the superclass.
			rowData[k] = displayValue;
			k++;
		}
		
		super.addRow(rowData);
	}

}

package net.sf.dc.processes;

import net.sf.dc.console.TablePanel;

/**
 * Looks each title up at the shop service (setting Amazon_Url) and writes the URL of the cover
 * image it gives into the cover column, where the table model caches the image.
 */
public class AmazonUpdate extends ImdbUpdate {

    public AmazonUpdate(Object[][] data, TablePanel panel) {
        // Only the "cover" value of the answer is taken, into model column 5.
        super(data, panel, "Amazon_Url", new String[] {"cover"}, new int[] {5});
    }
}

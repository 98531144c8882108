/*
 * Checks that DCTableModel turns values in column 5 into JPEG copies under data/images. The value
 * can come from a plain path or from a file URL, and can be given when a row is added or set
 * later. Other columns keep what they were given, a null image is accepted, and a value already
 * ending in .jpg is kept.
 */
package net.sf.dc.console.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.sf.dc.core.modules.DCModules;

import org.junit.Test;

public class DCTableModelTest {

    @Test
    public void imageColumnValuesBecomeCachedJpegs() throws Exception {
        File png = new File("cover-image-for-the-test.png").getAbsoluteFile();
        // A 4×4 PNG written to disk is the image source for every row.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
        DCTableModel model = new DCTableModel(DCModules.getModule(0));
        for (int i = 0; i < 6; i++) {
            model.addColumn("c" + i);
        }
        model.addRow(new Object[] {"1", "a title that is longer than twenty", "", "", "", png.getPath()});
        // Row 1 starts with an image name that does not exist, then gets the PNG's file URL.
        model.addRow(new Object[] {"2", "", "", "", "", "short.png"});
        model.setValueAt(png.toURI().toURL().toString(), 1, 5);
        // The same path put into column 4 must stay a path, showing that only column 5 is
        // converted.
        model.setValueAt(png.getPath(), 1, 4);
        model.addRow(new Object[] {"3", "", "", "", "", null});

        // Only rows 0 and 1 are checked; row 2 holds null in the image column.
        for (int row = 0; row < 2; row++) {
            File cached = new File(model.getValueAt(row, 5).toString());
            assertTrue(cached.getPath().endsWith(".jpg") && cached.exists());
            assertEquals(new File("data", "images").getAbsoluteFile(), cached.getParentFile());
        }
        assertEquals("a title that is longer than twenty", model.getValueAt(0, 1));
        assertEquals(png.getPath(), model.getValueAt(1, 4));
        // A value that already ends in .jpg is stored unchanged.
        model.setValueAt("/images/already.jpg-as-well.jpg", 0, 5);
        assertEquals("/images/already.jpg-as-well.jpg", model.getValueAt(0, 5));
    }
}

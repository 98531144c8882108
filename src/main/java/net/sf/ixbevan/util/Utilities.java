package net.sf.ixbevan.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

public class Utilities {

    private static long lastID = 0;

    /** A new record ID of digits only, never the same twice in a run. */
    public static synchronized String getUniqueID() {
        // Never below the clock and always above the last ID, so two calls in millisecond 1000
        // give 1000 and 1001.
        lastID = Math.max(lastID + 1, System.currentTimeMillis());
        return "" + lastID;
    }

    /**
     * Reads the image from the URL or file and stores it as a .jpg in data/images.
     * @return the URL of the stored file, or null when the image can't be read
     */
    public static URL createCachedImage(String fileOrUrl) {
        try {
            BufferedImage image;
            try {
                // Text that isn't a URL is read as a file path.
                image = ImageIO.read(new URL(fileOrUrl));
            } catch (MalformedURLException e) {
                image = ImageIO.read(new File(fileOrUrl));
            }
            // jpg has no alpha channel, so the image is drawn onto a plain RGB one
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = rgb.getGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            // Named by a unique ID, so cached images of a run never overwrite each other.
            File file = new File("data" + File.separator + "images", getUniqueID() + ".jpg");
            file.getParentFile().mkdirs();
            ImageIO.write(rgb, "jpg", file);
            return file.getAbsoluteFile().toURI().toURL();
        } catch (Exception e) {
            return null;
        }
    }

    /** The top-left corner that centres a window of the size on the screen, as (x, y). */
    public static Dimension getCenteredWindowLocation(Dimension size) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Clamped at 0, so a window larger than the screen starts at its corner; 800 wide on a
        // 1280 screen gives x 240.
        return new Dimension(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
    }
}

package net.sf.ixbevan.util;

import javax.swing.JFrame;

public class SwingUtil {

    /**
     * Null until setRootFrame is called; the last frame set is kept.
     */
    private static JFrame rootFrame;

    /** Remembers the frame that dialogs take as their owner. */
    public static void setRootFrame(JFrame frame) {
        rootFrame = frame;
    }

    public static JFrame getRootFrame() {
        return rootFrame;
    }
}

/*
 * Loads one icon from the classpath when the class is first used.
 */
package net.sf.dc.core;

import javax.swing.ImageIcon;

public class IconLibrary {

    /** A blank placeholder image. */
    public static final ImageIcon _icoMp3Organizer = new ImageIcon(IconLibrary.class.getResource("/icons/mp3organizer.png"));
}

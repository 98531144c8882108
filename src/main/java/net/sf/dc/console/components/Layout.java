/*
 * Thin factory methods that create a GridBagLayout, and GridBagConstraints with every constraint
 * given in one call, in the same order as GridBagConstraints' full constructor.
 */
package net.sf.dc.console.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class Layout {

    public static GridBagLayout getGBL() {
        return new GridBagLayout();
    }

    public static GridBagConstraints getGBC(int x, int y, int width, int height, double weightx, double weighty,
                                            int anchor, int fill, Insets insets, int padx, int pady) {
        return new GridBagConstraints(x, y, width, height, weightx, weighty, anchor, fill, insets, padx, pady);
    }
}

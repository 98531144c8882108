package net.sf.dc.console;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A modal yes / no question; the answer stands in result.
 */
public class QuestionBox {

    /**
     * Static, so it holds the answer to the most recent question. Closing the dialog counts as no.
     */
    public static boolean result = false;

    public QuestionBox(String question, Component owner) {
        result = JOptionPane.showConfirmDialog(owner, question, "Question", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}

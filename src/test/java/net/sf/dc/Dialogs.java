package net.sf.dc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the next modal dialogs, in order: in each the button with the given text is pressed,
 * after the text, when one is given, is typed into its text fields (tab-separated parts, in
 * order; an empty part leaves its field as it is).
 */
public class Dialogs extends Thread {

    /**
     * buttons[i] and texts[i] belong to the i-th answer; texts must be at least as long as
     * buttons.
     */
    private final String[] buttons;
    private final String[] texts;
    /**
     * Written only by this thread; await reads it after join, which makes those writes visible.
     */
    private int answered = 0;
    /** The texts of the labels and text fields of the dialogs answered. */
    private final StringBuffer labels = new StringBuffer();

    private Dialogs(String[] buttons, String[] texts) {
        this.buttons = buttons;
        this.texts = texts;
        // A daemon, so a dialog that never comes doesn't keep the JVM alive.
        setDaemon(true);
    }

    public static Dialogs answer(String[] buttons, String[] texts) {
        Dialogs d = new Dialogs(buttons, texts);
        d.start();
        return d;
    }

    public static Dialogs answer(String button, String text) {
        return answer(new String[] {button}, new String[] {text});
    }

    public static Dialogs answer(String button) {
        return answer(button, null);
    }

    /** Waits until the dialogs are answered; their texts, or null when not all came. */
    public String await() throws InterruptedException {
        // Waits at most 30 seconds, about as long as run polls.
        join(30000);
        return answered == buttons.length ? labels.toString() : null;
    }

    public void run() {
        try {
            // Polls up to 600 times, 50 ms apart (about 30 s), until all answers are given.
            for (int i = 0; i < 600 && answered < buttons.length; i++) {
                Window[] windows = Window.getWindows();
                for (int w = 0; w < windows.length && answered < buttons.length; w++) {
                    // Looks only for the current answer's button, so answers are given in order.
                    final AbstractButton b = (AbstractButton) find(windows[w], AbstractButton.class, buttons[answered]);
                    // Only a showing Dialog counts, so a frame with a button of the same text is
                    // passed over.
                    if (windows[w] instanceof Dialog && windows[w].isShowing() && b != null) {
                        final Vector fields = new Vector();
                        collect(windows[w], fields);
                        final String text = texts[answered];
                        // Fields are filled and the button pressed on the event thread; waiting
                        // lets the next poll see the effect.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                // Limit -1 keeps empty trailing parts; "\t\t2001" fills only the
                                // third field.
                                String[] parts = text == null ? new String[0] : text.split("\t", -1);
                                for (int f = 0; f < parts.length; f++) {
                                    if (parts[f].length() > 0) {
                                        ((JTextComponent) fields.elementAt(f)).setText(parts[f]);
                                    }
                                }
                                b.doClick();
                            }
                        });
                        answered++;
                    }
                }
                sleep(50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The first component of the class (with the text, when given) in the container. */
    public static Component find(Container c, Class type, String label) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            // The label is read as a button text, so a label may only be given when type is a
            // button class.
            if (type.isInstance(children[i]) && (label == null || label.equals(((AbstractButton) children[i]).getText()))) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds the texts of the labels and text fields to labels, and the text fields to fields. */
    private void collect(Container c, Vector fields) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            // A label's text is recorded but not its component; a text component's own children
            // aren't searched.
            if (children[i] instanceof JLabel) {
                labels.append(((JLabel) children[i]).getText()).append(' ');
            } else if (children[i] instanceof JTextComponent) {
                labels.append(((JTextComponent) children[i]).getText()).append(' ');
                fields.add(children[i]);
            } else if (children[i] instanceof Container) {
                collect((Container) children[i], fields);
            }
        }
    }
}

package net.sf.dc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the next modal dialog that shows a button with the given text: types the text into
 * its first text field when one is given, then presses the button.
 */
public class Dialogs extends Thread {

    private final String button;
    private final String text;
    /** The texts of the labels of the dialog answered, null until then. */
    public volatile String message;

    private Dialogs(String button, String text) {
        this.button = button;
        this.text = text;
        setDaemon(true);
    }

    public static Dialogs answer(String button, String text) {
        Dialogs d = new Dialogs(button, text);
        d.start();
        return d;
    }

    public static Dialogs answer(String button) {
        return answer(button, null);
    }

    /** Waits until the dialog is answered; its message, or null when none came. */
    public String await() throws InterruptedException {
        join(30000);
        return message;
    }

    public void run() {
        try {
            for (int i = 0; i < 600 && message == null; i++) {
                Window[] windows = Window.getWindows();
                for (int w = 0; w < windows.length && message == null; w++) {
                    final AbstractButton b = (AbstractButton) find(windows[w], AbstractButton.class, button);
                    if (windows[w] instanceof Dialog && windows[w].isShowing() && b != null) {
                        final JTextComponent field = (JTextComponent) find(windows[w], JTextComponent.class, null);
                        final StringBuffer labels = new StringBuffer();
                        collectLabels(windows[w], labels);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                if (text != null) {
                                    field.setText(text);
                                }
                                b.doClick();
                            }
                        });
                        message = labels.toString();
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

    private static void collectLabels(Container c, StringBuffer sb) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JLabel) {
                sb.append(((JLabel) children[i]).getText()).append(' ');
            } else if (children[i] instanceof Container) {
                collectLabels((Container) children[i], sb);
            }
        }
    }
}

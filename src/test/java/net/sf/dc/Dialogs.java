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
 * Answers the next modal dialogs, in order: in each the button with the given text is pressed,
 * after the text, when one is given, is typed into its first text field.
 */
public class Dialogs extends Thread {

    private final String[] buttons;
    private final String[] texts;
    private int answered = 0;
    /** The texts of the labels of the dialogs answered. */
    private final StringBuffer labels = new StringBuffer();

    private Dialogs(String[] buttons, String[] texts) {
        this.buttons = buttons;
        this.texts = texts;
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

    /** Waits until the dialogs are answered; their labels, or null when not all came. */
    public String await() throws InterruptedException {
        join(30000);
        return answered == buttons.length ? labels.toString() : null;
    }

    public void run() {
        try {
            for (int i = 0; i < 600 && answered < buttons.length; i++) {
                Window[] windows = Window.getWindows();
                for (int w = 0; w < windows.length && answered < buttons.length; w++) {
                    final AbstractButton b = (AbstractButton) find(windows[w], AbstractButton.class, buttons[answered]);
                    if (windows[w] instanceof Dialog && windows[w].isShowing() && b != null) {
                        final JTextComponent field = (JTextComponent) find(windows[w], JTextComponent.class, null);
                        final String text = texts[answered];
                        collectLabels(windows[w], labels);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                if (text != null) {
                                    field.setText(text);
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

/*
 * The single log window that the program's messages are appended to, one line per message, kept as
 * text that can be read back.
 */
package net.sf.dc.messages;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The log window: a read-only text area with the messages of the program.
 */
public class MessagesWriter extends JFrame {

    /**
     * Created when the class is first used, so Messages can append to it before it is ever shown.
     */
    public static final MessagesWriter logForm = new MessagesWriter();

    private final JTextArea textLog = new JTextArea();

    private MessagesWriter() {
        setTitle("Log");
        textLog.setEditable(false);
        JScrollPane scroll = new JScrollPane(textLog);
        scroll.setPreferredSize(new Dimension(600, 300));
        getContentPane().add(scroll);
        pack();
    }

    public void append(String line) {
        // Each message gets its own line.
        textLog.append(line + "\n");
    }

    public String getText() {
        return textLog.getText();
    }
}

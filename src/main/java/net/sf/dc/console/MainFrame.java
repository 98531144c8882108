/*
 * Builds the main window: for each registered module a search tab and an insert tab sharing the
 * module's index, plus a Tools menu that opens the log window or a new MP3 organizer. The panels
 * are also kept in a vector, so setHiddenFields can apply each module's hidden-fields setting and
 * getTablePanel can find a panel by class. setHiddenFields reaches the panels through
 * DataCrow.mainFrame, so it works only after that field is assigned. Closing the window closes the
 * database and exits.
 */
package net.sf.dc.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import net.sf.dc.core.DataCrow;
import net.sf.dc.core.modules.DCModules;
import net.sf.dc.db.Database;
import net.sf.dc.messages.MessagesWriter;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.musicorganizer.OrganizeMp3UI;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.SwingUtil;

/**
 * The console's window: the search and insert panels of each module.
 */
public class MainFrame extends JFrame {

    private final Vector panels = new Vector();

    public MainFrame() {
        setTitle(Resources.getText("LBL.lblTitle"));
        SwingUtil.setRootFrame(this);
        JTabbedPane tabs = new JTabbedPane();
        int moduleIndex = 0;
        // The enumeration only counts modules; its elements are skipped. moduleIndex is
        // incremented after the insert panel, so both panels of a module share one index: module 0
        // gets search 0 and insert 0.
        for (Enumeration e = DCModules.getModules(); e.hasMoreElements(); e.nextElement()) {
            TablePanel search = new TableSearchPanel(moduleIndex);
            TablePanel insert = new TableInsertPanel(moduleIndex++);
            panels.add(search);
            panels.add(insert);
            tabs.add(Resources.getText("LBL.lblSearch"), search);
            tabs.add(Resources.getText("LBL.lblInsert"), insert);
        }
        getContentPane().add(tabs);

        JMenu menu = new JMenu(Resources.getText("LBL.lblTools"));
        JMenuItem menuLog = new JMenuItem(Resources.getText("LBL.lblLog"));
        menuLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MessagesWriter.logForm.setVisible(true);
            }
        });
        JMenuItem menuMp3 = new JMenuItem(Resources.getText("LBL.lblMp3Organizer"));
        menuMp3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new OrganizeMp3UI().setVisible(true);
            }
        });
        menu.add(menuLog);
        menu.add(menuMp3);
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        setJMenuBar(bar);

        // The window does not close itself; the listener below closes the database before exiting
        // the JVM.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Database.close();
                System.exit(0);
            }
        });
        setSize(900, 600);
        setLocationRelativeTo(null);
    }

    /** Hides, in the panels of each module, the fields of the module's hidden-fields setting. */
    public static void setHiddenFields() {
        // Static, it goes through DataCrow.mainFrame, so the frame must be built and assigned
        // first, as DataCrow.main does.
        for (Enumeration e = DataCrow.mainFrame.panels.elements(); e.hasMoreElements();) {
            TablePanel panel = (TablePanel) e.nextElement();
            // The setting stored under the module's key is cast to int[], so it must have been
            // stored as one.
            panel.removeHiddenFields((int[]) Settings.getValue(panel.getModule().getHiddenFieldsSettingsKey()));
        }
    }

    /**
     * Matches the exact runtime class, not subclasses, and returns the first match, so with
     * several modules the first module's panel of that class wins; returns null when none matches.
     */
    public TablePanel getTablePanel(Class panelClass) {
        for (Enumeration e = panels.elements(); e.hasMoreElements();) {
            TablePanel panel = (TablePanel) e.nextElement();
            if (panel.getClass() == panelClass) {
                return panel;
            }
        }
        return null;
    }
}

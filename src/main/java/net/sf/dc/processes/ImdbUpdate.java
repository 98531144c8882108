package net.sf.dc.processes;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import javax.swing.SwingUtilities;

import net.sf.dc.console.MessageBox;
import net.sf.dc.console.TablePanel;
import net.sf.dc.messages.Messages;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.Resources;

/**
 * Looks each title up at the movie service (setting Imdb_Url) and writes the year, director and
 * genre it gives into the title's row.
 */
public class ImdbUpdate implements Runnable {

    private final Object[][] data;
    private final TablePanel panel;
    private final String urlSetting;
    private final String[] keys;
    private final int[] columns;

    /**
     * @param data {row, title} pairs; null when nothing is to be done
     */
    public ImdbUpdate(Object[][] data, TablePanel panel) {
        // Year, director and genre go to model columns 2, 3 and 4, by position.
        this(data, panel, "Imdb_Url", new String[] {"year", "director", "genre"}, new int[] {2, 3, 4});
    }

    /**
     * @param keys the values of the service's answer that go into the row
     * @param columns the model columns they go into
     */
    protected ImdbUpdate(Object[][] data, TablePanel panel, String urlSetting, String[] keys, int[] columns) {
        this.data = data;
        this.panel = panel;
        this.urlSetting = urlSetting;
        this.keys = keys;
        this.columns = columns;
    }

    public void run() {
        // A null data array runs no lookups.
        for (int i = 0; data != null && i < data.length; i++) {
            final int row = ((Integer) data[i][0]).intValue();
            String title = data[i][1].toString();
            Properties answer = new Properties();
            try {
                // The title is URL-encoded as UTF-8, so spaces and & stay part of the title
                // parameter.
                URL url = new URL(Settings.getValueAsString(urlSetting) + "?title=" + URLEncoder.encode(title, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // An unknown title is reported and skipped; the later titles still run.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    new MessageBox(Resources.getText("MSG.msgNotFound", title), 2);
                    continue;
                }
                // The answer is read as properties: one key=value per line, in ISO 8859-1.
                answer.load(connection.getInputStream());
            } catch (Exception e) {
                Messages.setMessage(e);
                // Any other failure ends the whole run; the remaining titles are left untouched.
                new MessageBox(Resources.getText("MSG.msgServiceNotReached", e.toString()), 5);
                return;
            }
            final Object[] values = new Object[keys.length];
            for (int k = 0; k < keys.length; k++) {
                // A key missing from the answer writes "" into its column.
                values[k] = answer.getProperty(keys[k], "");
            }
            try {
                // The table is changed only on the event thread; waiting finishes each row before
                // the next lookup.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        panel.updateRowAt(row, values, true, columns);
                    }
                });
                Messages.setMessage(Resources.getText("MSG.msgUpdated", title), 0);
            } catch (Exception e) {
                Messages.setMessage(e);
            }
        }
    }
}

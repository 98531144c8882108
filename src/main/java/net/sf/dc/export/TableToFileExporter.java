/*
 * Builds a PDF table from the records and writes it to a file chosen in a save dialog. The first
 * record's field labels form the header row, and each record fills one row. Success is logged as
 * information, and any failure is logged and shown as an error box.
 */
package net.sf.dc.export;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;

import net.sf.dc.console.MessageBox;
import net.sf.dc.core.objects.DCObject;
import net.sf.dc.messages.Messages;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.SwingUtil;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes records as a table, the field labels as its header, into a file the user picks.
 */
public class TableToFileExporter {

    /**
     * @param type 0: a PDF file, the only kind there is
     */
    public TableToFileExporter(DCObject[] records, int type) {
        JFileChooser chooser = new JFileChooser();
        // With no records the method returns before any dialog is shown; a cancelled dialog also
        // ends it.
        if (records.length == 0 || chooser.showSaveDialog(SwingUtil.getRootFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            // The column count comes from the first record only, so every record is expected to
            // have at least as many values.
            int fields = records[0].getValues().length;
            // PdfPTable wraps cells into rows of this width, so the labels fill the first row and
            // each record's values fill one row after it.
            PdfPTable table = new PdfPTable(fields);
            for (int i = 0; i < fields; i++) {
                table.addCell(records[0].getField(i).getLabel());
            }
            for (int r = 0; r < records.length; r++) {
                for (int i = 0; i < fields; i++) {
                    table.addCell(records[r].getValue(i).toString());
                }
            }
            // A4 rotated to landscape gives wide tables more room.
            Document document = new Document(PageSize.A4.rotate());
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            document.add(table);
            document.close();
            Messages.setMessage(Resources.getText("MSG.msgExported", file.getPath()), 0);
        } catch (Exception e) {
            Messages.setMessage(e);
            new MessageBox(e.toString(), 5);
        }
    }
}

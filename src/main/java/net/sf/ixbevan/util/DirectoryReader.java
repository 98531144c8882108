package net.sf.ixbevan.util;

import java.io.File;
import java.util.Vector;

public class DirectoryReader {

    /**
     * Lists the files with the given extension under dir.
     * @param recursive also read the subfolders
     * @param fullPath full paths instead of file names
     */
    public static Vector read(String dir, boolean recursive, boolean fullPath, String extension) {
        Vector files = new Vector();
        File[] entries = new File(dir).listFiles();
        // A missing or unreadable dir gives null entries and so an empty result.
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].isDirectory()) {
                if (recursive) {
                    files.addAll(read(entries[i].getPath(), true, fullPath, extension));
                }
            } else if (entries[i].getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
                files.add(fullPath ? entries[i].getPath() : entries[i].getName());
            }
        }
        return files;
    }
}

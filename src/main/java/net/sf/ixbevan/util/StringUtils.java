/*
 * String helpers: a blank test, and a literal replace that walks the text once without regular
 * expressions.
 */
package net.sf.ixbevan.util;

public class StringUtils {

    /** True for null and for text that holds only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String replaceAll(String text, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int idx;
        // Scanning resumes after each match, so inserted text is never rescanned;
        // replaceAll("it's", "'", "''") yields "it''s".
        while ((idx = text.indexOf(from, start)) != -1) {
            sb.append(text.substring(start, idx)).append(to);
            start = idx + from.length();
        }
        return sb.append(text.substring(start)).toString();
    }
}

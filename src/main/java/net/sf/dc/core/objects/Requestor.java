package net.sf.dc.core.objects;

import java.util.LinkedList;

/**
 * Waits for the outcome of a query.
 */
public interface Requestor {

    /**
     * @param records the records found by a select, else empty
     */
    void requestCompleted(LinkedList records);
}

package net.sf.dc.core.objects;

import java.util.LinkedList;
import java.util.Vector;

/**
 * The requestors that wait for a query or batch; each is told once it has run.
 */
public class RequestorCollection extends Vector {

    /**
     * Starts with the one requestor; more can be added as to any Vector.
     */
    public RequestorCollection(Requestor requestor) {
        add(requestor);
    }

    /**
     * Every requestor, in the order added, gets the same list on the caller's thread.
     */
    public void tell(LinkedList records) {
        for (int i = 0; i < size(); i++) {
            ((Requestor) elementAt(i)).requestCompleted(records);
        }
    }
}

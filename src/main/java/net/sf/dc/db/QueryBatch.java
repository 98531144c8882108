package net.sf.dc.db;

import java.util.Vector;

import net.sf.dc.core.objects.RequestorCollection;

/**
 * Queries that run together; the requestors are told once all have run.
 */
public class QueryBatch extends Vector {

    /**
     * Null until set; while null, the queue tells no one once the batch has run.
     */
    private RequestorCollection requestors;

    public void setRequestors(RequestorCollection requestors) {
        this.requestors = requestors;
    }

    public RequestorCollection getRequestors() {
        return requestors;
    }
}

/*
 * Runs queued queries and query batches one at a time, in the order they were added, on whatever
 * thread calls run. Producers call addQuery or addQueryBatch, which append to a shared list under
 * the object's lock and wake the worker. The worker takes items from the front, runs each query's
 * SQL on the one shared connection and hands the records to the item's requestors. A failing query
 * is logged and yields no records, so its requestors are still told.
 */
package net.sf.dc.db;

import java.sql.Connection;
import java.sql.Statement;
import java.util.LinkedList;

import net.sf.dc.core.objects.RequestorCollection;
import net.sf.dc.messages.Messages;
import net.sf.dc.wf.WorkFlow;

/**
 * Runs the queries and batches handed to it, in order, on its own thread.
 */
public class QueryQueue implements Runnable {

    private final Connection connection;
    private final LinkedList queue = new LinkedList();

    public QueryQueue(Connection connection) {
        this.connection = connection;
    }

    public synchronized void addQuery(Query query) {
        queue.addLast(query);
        // Wakes the worker if it is blocked in next(); without this a query added to an empty
        // queue would wait forever.
        notifyAll();
    }

    public synchronized void addQueryBatch(QueryBatch batch) {
        queue.addLast(batch);
        notifyAll();
    }

    private synchronized Object next() throws InterruptedException {
        // A loop rather than a single wait, so that a wakeup with nothing queued goes back to
        // waiting.
        while (queue.isEmpty()) {
            wait();
        }
        return queue.removeFirst();
    }

    public void run() {
        while (true) {
            Object item;
            try {
                item = next();
            } catch (InterruptedException e) {
                // Interrupting the worker thread while it waits is the only way the loop ends.
                return;
            }
            LinkedList records = new LinkedList();
            RequestorCollection requestors;
            if (item instanceof QueryBatch) {
                QueryBatch batch = (QueryBatch) item;
                for (int i = 0; i < batch.size(); i++) {
                    // A batch's records are joined into one list, in query order, so its
                    // requestors are told once with all of them.
                    records.addAll(execute((Query) batch.elementAt(i)));
                }
                requestors = batch.getRequestors();
            } else {
                records = execute((Query) item);
                requestors = ((Query) item).getRequestors();
            }
            // Items queued without requestors run without anyone being told.
            if (requestors != null) {
                requestors.tell(records);
            }
        }
    }

    /** Runs the query; the records of a select, else an empty list. */
    private LinkedList execute(Query query) {
        LinkedList records = new LinkedList();
        String sql = query.getQueryString();
        if (!query.getSilence()) {
            Messages.setMessage(sql, 3);
        }
        try {
            Statement statement = connection.createStatement();
            // execute returns true only when the statement produced a result set; for updates,
            // inserts and deletes the empty list stands.
            if (statement.execute(sql)) {
                records = WorkFlow.createDataCrowObjectArray(statement.getResultSet());
            }
            statement.close();
        } catch (Exception e) {
            Messages.setMessage(e);
        }
        return records;
    }
}

package net.sf.dc.core.objects;

import java.util.Vector;

import net.sf.dc.db.Query;
import net.sf.dc.db.QueryBatch;
import net.sf.dc.db.QueryWhat;
import net.sf.ixbevan.util.Utilities;

/**
 * Records that are stored, changed or deleted together.
 */
public class DCCollection extends Vector {

    /** A query per record, as Database builds a single one; null when there is none. */
    public QueryBatch toQueryBatch(int queryType) {
        // An empty collection gives null, not an empty batch.
        if (isEmpty()) {
            return null;
        }
        QueryBatch batch = new QueryBatch();
        for (int i = 0; i < size(); i++) {
            DCObject dcobj = (DCObject) elementAt(i);
            if (queryType == Query._INSERT) {
                // An insert overwrites field 0 with a new unique ID. This changes the record in
                // the collection as well.
                dcobj.setValue(0, Utilities.getUniqueID());
            }
            String id = dcobj.getValue(0).toString();
            QueryWhat queryWhat = new QueryWhat(dcobj.getDatabaseFieldNames(), dcobj.getTableName());
            // The condition covers every field, including empty ones, and the ID goes in as the
            // query's last argument.
            Query query = new Query(queryWhat, dcobj.toQueryCondition(false), null, queryType, null, id);
            query.setSilence(dcobj.getSilence());
            batch.add(query);
        }
        return batch;
    }
}

/*
 * Copies documents into one MongoDB collection. The inherited run calls begin once, then accept
 * for each source document, then end with the number of documents handed over. begin opens the
 * collection and, in DROP_COLLECTION mode, empties it by dropping it first. accept either replaces
 * by _id with upsert (OVERWRITE_EXISTING) or inserts, counting duplicate-key failures as skipped.
 * end reports the copied and skipped counts.
 */
package t3.utils.tasks.export.jobs;

import org.bson.Document;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import t3.utils.connman.ConnectionHandle;
import t3.utils.export.DocumentInsertionMode;

/**
 * Copies the source's documents into a collection, meeting existing documents as the insertion
 * mode says.
 */
public class CollectionInsertJob extends DocumentCopyJob {

    private final ConnectionHandle connection;
    private final String databaseName;
    private final String collectionName;
    private final DocumentInsertionMode mode;
    /**
     * Set by begin; accept relies on begin having run first.
     */
    private MongoCollection<Document> collection;
    /**
     * Documents rejected with a duplicate key; end subtracts this from the count.
     */
    private long skipped;

    public CollectionInsertJob(ConnectionHandle connection, String databaseName, String collectionName,
                               DocumentInsertionMode mode) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.mode = mode;
    }

    @Override
    protected void begin() throws Exception {
        collection = connection.getConnection().getMongoDatabase(databaseName).getCollection(collectionName);
        if (mode == DocumentInsertionMode.DROP_COLLECTION) {
            collection.drop();
        }
    }

    @Override
    protected void accept(Document doc) {
        // Documents without an _id cannot be matched, so they fall through to a plain insert even
        // in overwrite mode.
        if (mode == DocumentInsertionMode.OVERWRITE_EXISTING && doc.containsKey("_id")) {
            collection.replaceOne(Filters.eq("_id", doc.get("_id")), doc, new ReplaceOptions().upsert(true));
            return;
        }
        try {
            collection.insertOne(doc);
        } catch (MongoWriteException e) {
            // Only duplicate-key failures are tolerated; any other write error ends the job.
            if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
                throw e;
            }
            skipped++;
        }
    }

    @Override
    protected String end(long count) {
        // Example: 250 documents read, 3 duplicates gives "247 documents copied to db.coll, 3
        // skipped"; with none skipped the suffix is left off.
        return (count - skipped) + " documents copied to " + databaseName + "." + collectionName
            + (skipped > 0 ? ", " + skipped + " skipped" : "");
    }
}

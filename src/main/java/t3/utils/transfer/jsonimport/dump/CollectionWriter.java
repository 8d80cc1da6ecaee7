/*
 * Inserts or replaces documents in one collection, following the insertion mode of the import
 * options. prepare must run before write, because it resolves the connection and looks up the
 * collection. Duplicate-key failures are counted as skipped instead of stopping the import.
 * Written and skipped counts build up over the writer's life.
 */
package t3.utils.transfer.jsonimport.dump;

import org.bson.Document;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionHandle;
import t3.utils.document.DocumentTree;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.ImportOptions;
import utils.jsonimport.dump.DocumentSink;
import utils.jsonimport.dump.WriteCallback;

/**
 * Writes imported documents into a collection, as the options' insertion mode says; counts the
 * documents written and skipped.
 */
public class CollectionWriter implements DocumentSink {

    private Connection connection;
    private final ConnectionHandle handle;
    private final String databaseName;
    private final String collectionName;
    private final ImportOptions options;
    private MongoCollection<Document> collection;
    private long written;
    private long skipped;

    public CollectionWriter(Connection connection, String databaseName, String collectionName, ImportOptions options) {
        // The handle stays null here, and connection is set afterwards, so prepare never has to
        // ask a handle.
        this((ConnectionHandle) null, databaseName, collectionName, options);
        this.connection = connection;
    }

    public CollectionWriter(ConnectionHandle handle, String databaseName, String collectionName, ImportOptions options) {
        this.handle = handle;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.options = options;
    }

    @Override
    public void prepare() throws Exception {
        // Only the handle constructor reaches this branch; it gets the connection when preparing
        // instead of when constructing.
        if (connection == null) {
            connection = handle.getConnection();
        }
        collection = connection.getMongoDatabase(databaseName).getCollection(collectionName);
        // With DROP_COLLECTION the target is emptied once, before any document is written.
        if (options.insertionMode == DocumentInsertionMode.DROP_COLLECTION) {
            collection.drop();
        }
    }

    @Override
    public void write(DocumentTree doc, Document bson, WriteCallback callback) {
        try {
            // With an _id, OVERWRITE_EXISTING replaces the stored document that has that _id, or
            // inserts one when none exists (upsert). A document without _id falls back to
            // insertOne.
            if (options.insertionMode == DocumentInsertionMode.OVERWRITE_EXISTING && bson.containsKey("_id")) {
                collection.replaceOne(Filters.eq("_id", bson.get("_id")), bson, new ReplaceOptions().upsert(true));
            } else {
                collection.insertOne(bson);
            }
            written++;
        } catch (MongoWriteException e) {
            // Only duplicate-key errors become skips; any other write error propagates to the
            // caller.
            if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
                throw e;
            }
            skipped++;
            // Callers may pass no callback; the import task passes null.
            if (callback != null) {
                callback.failed(e);
            }
        }
    }

    @Override
    public void close() {
    }

    /** "database.collection". */
    public String getTargetName() {
        return databaseName + "." + collectionName;
    }

    public long getWritten() {
        return written;
    }

    public long getSkipped() {
        return skipped;
    }
}

/*
 * Background step that deletes the documents matching a filter and treats zero deletions as a
 * failure. It stores the deleted count in the inherited count field.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.connman.Connection;

class DeleteRequiredTask extends DocumentsTask
{
    final DocumentsManager owner;
    final Connection connection;
    final String database;
    final String collection;
    final Document filter;


    DeleteRequiredTask(DocumentsManager owner, Connection cnn, String database,
        String collection, Document filter)
    {
        super(owner);
        this.owner = owner;
        this.connection = cnn;
        this.database = database;
        this.collection = collection;
        this.filter = filter;
    }


    @Override
    public void execute()
    {
        // Delete the matching documents; at least one is required
        MongoCollection<Document> coll = owner.getCollection(connection, database, collection);
        count = coll.deleteMany(filter).getDeletedCount();

        // Because the exception is thrown after the delete, count already holds 0 when it leaves
        // execute, so the caller sees a failure rather than a silent no-op.
        if( count < 1 ) {
            throw new IllegalStateException("No document deleted");
        }
    }
}

/*
 * Background step that deletes every document matching a filter from a named collection, which it
 * obtains through the owner. It stores the driver's deleted count in the inherited count field.
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.connman.Connection;

class DeleteAllTask extends DocumentsTask
{
    final DocumentsManager owner;
    final Document filter;
    final Connection connection;
    final String database;
    final String collection;


    DeleteAllTask(DocumentsManager owner, Document filter, Connection cnn,
        String database, String collection)
    {
        super(owner);
        this.owner = owner;
        this.filter = filter;
        this.connection = cnn;
        this.database = database;
        this.collection = collection;
    }


    @Override
    public void execute()
    {
        // Delete all documents matching the filter
        count = 0;

        // Without a filter nothing is deleted
        if( filter == null ) {
            return;
        }

        MongoCollection<Document> coll = owner.getCollection(connection, database, collection);
        // A driver exception propagates out of execute with count still 0, because the assignment
        // happens only after deleteMany returns.
        count = coll.deleteMany(filter).getDeletedCount();
    }
}

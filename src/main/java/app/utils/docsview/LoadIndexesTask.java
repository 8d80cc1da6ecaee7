/*
 * Background loader that lists a collection's indexes and keeps those whose name equals the
 * requested one. It converts each match to a document tree and hands the view a results model
 * built from them. The loop runs on the calling background thread. Only the progress stop and
 * setModel are posted through asyncExecOnUiThread.
 */
package app.utils.docsview;

import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.ResultsModel;
import t3.utils.connman.Connection;
import t3.utils.document.DocumentTree;
import t3.utils.sources.collection.CollectionSource;
import t3.utils.mongo.DocumentConverter;
import t3.utils.tasks.base.BackgroundTask;

class LoadIndexesTask extends BackgroundTask
{
    final DocumentsManager owner;
    final Connection connection;
    final String database;
    final String collection;
    final ResultsView view;
    final String indexName;

    LoadIndexesTask(DocumentsManager owner, Connection cnn, String database, String collection,
        String indexName, ResultsView view)
    {
        this.owner = owner;
        this.connection = cnn;
        this.database = database;
        this.collection = collection;
        this.indexName = indexName;
        this.view = view;
    }


    @Override
    public void execute()
    {
        MongoCollection<Document> coll = owner.getCollection(connection, database, collection);
        ListIndexesIterable<Document> indexes = coll.listIndexes();

        // db and col stay empty unless some index matches, so the model's source carries the
        // database and collection names only when an index was found.
        String db = "";
        String col = "";

        List<DocumentTree> indexDocs = new ArrayList<>();
        for(Document index : indexes)
        {
            // indexName.equals(...) is false for a null name, so an index without a usable name is
            // simply skipped.
            if( index.containsKey("name") &&
                indexName.equals(index.getString("name")) )
            {
                db = database;
                col = collection;

                DocumentTree indexDoc = DocumentConverter.toDocument(index);
                indexDoc.setName("(1) {index properties}");
                indexDocs.add(indexDoc);
            }
        }


        CollectionSource target = CollectionSource.of(connection, db, col);
        ResultsModel model = new ResultsModel(target);
        indexDocs.forEach(model::add);


        view.asyncExecOnUiThread(() ->
        {
            view.stopProgress();
            view.setModel(model, false);
        });
    }
}

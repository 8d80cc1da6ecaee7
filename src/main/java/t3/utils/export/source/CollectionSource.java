/*
 * Reads a single collection: openDocuments runs an aggregation with the pipeline when the type is
 * AGGREGATE and a find with filter and sort otherwise. createCommandBuilder adds the collection
 * and, if there is one, a non-empty filter written to a query file on top of the database option.
 * toMap stores filter, sort and pipeline as JSON text, and MongoSource.fromMap reads them back.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.tools.ToolCommand;
import t3.tools.ToolContext;
import t3.tools.ToolFlag;
import t3.utils.connman.Connection;
import t3.utils.resultset.DocumentSource;

/**
 * One collection of a connection: all of it, a find query (filter and sort) or an aggregation
 * pipeline on it.
 */
public class CollectionSource extends MongoSource {

    private final String collection;
    private final Document filter;
    private final Document sort;
    private final List<Document> pipeline;

    public CollectionSource(SourceType type, java.util.UUID connectionId, String database, String collection,
                            Document filter, Document sort, List<Document> pipeline) {
        super(type, connectionId, database);
        this.collection = collection;
        this.filter = filter;
        this.sort = sort;
        this.pipeline = pipeline;
    }

    public String getCollection() {
        return collection;
    }

    @Override
    public String getName() {
        return collection;
    }

    @Override
    public boolean isSingleFile() {
        // One collection always yields one file, unlike the connection and database sources of the
        // parent.
        return true;
    }

    @Override
    public List<String[]> listCollections() {
        // Returns the one pair without asking the server, unlike the parent, which lists
        // collections.
        return java.util.Collections.singletonList(new String[] { database, collection });
    }

    @Override
    public DocumentSource openDocuments() throws Exception {
        Connection con = getConnection();
        var col = con.getMongoDatabase(database).getCollection(collection);
        // The supplier is called for each cursor, so every createCursor runs the query again; a
        // null filter becomes an empty document, which matches every document.
        return cursorSource(database + "." + collection, () -> type == SourceType.AGGREGATE
            ? (Iterable<Document>) col.aggregate(pipeline)
            : col.find(filter == null ? new Document() : filter).sort(sort));
    }

    @Override
    public ToolCommand createCommandBuilder(ToolContext context) throws Exception {
        ToolCommand command = super.createCommandBuilder(context);
        command.add(context.createOption(ToolFlag.COLLECTION, collection));
        // A null or empty filter adds no query file, so the tool dumps the whole collection.
        if (filter != null && !filter.isEmpty()) {
            command.add(context.createOption(ToolFlag.QUERY_FILE, writeQueryFile(filter)));
        }
        return command;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("collection", collection);
        map.put("filter", filter == null ? null : filter.toJson());
        map.put("sort", sort == null ? null : sort.toJson());
        // A list cannot be a top-level JSON document, so the pipeline is wrapped under key "p";
        // for example [{"$match": {}}] is saved as {"p": [{"$match": {}}]}.
        map.put("pipeline", pipeline == null ? null : new Document("p", pipeline).toJson());
        return map;
    }
}

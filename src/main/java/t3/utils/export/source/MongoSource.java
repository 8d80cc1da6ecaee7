/*
 * Covers a whole connection when database is null, or one database otherwise. The connection is
 * looked up by id in the ConnectionManager singleton on every call, so the source is valid only
 * while the manager knows that id. listCollections gives the database and collection pairs,
 * openDocuments chains a find over each of them, and cursorSource wraps a query supplier into a
 * DocumentSource that records the Mongo cursors it opens so close can end them. toMap and fromMap
 * save and restore a source, and equals compares those maps.
 */
package t3.utils.export.source;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoIterable;

import t3.tools.ToolCommand;
import t3.tools.ToolContext;
import t3.tools.ToolFlag;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.mongo.DocumentConverter;
import t3.utils.resultset.DocumentCursor;
import t3.utils.resultset.DocumentSource;

/**
 * Data of a MongoDB connection: the whole connection, a database, or (CollectionSource) a
 * collection, a find query or an aggregation on it.
 */
public class MongoSource extends ExportSource {

    protected final SourceType type;
    protected final UUID connectionId;
    protected final String database;

    public MongoSource(SourceType type, UUID connectionId, String database) {
        this.type = type;
        this.connectionId = connectionId;
        this.database = database;
    }

    @Override
    public SourceType getSourceType() {
        return type;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    @Override
    public String getName() {
        // Falls back from the database name to the connection's name, and to a placeholder when
        // the manager no longer knows the id.
        return database != null ? database : isValid() ? getConnectionSettings().getName() : "<Connection not found>";
    }

    @Override
    public boolean isSingleFile() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Valid exactly when the manager still finds settings for the id.
        return getConnectionSettings() != null;
    }

    public ConnectionSettings getConnectionSettings() {
        return ConnectionManager.getInstance().findConnection(connectionId);
    }

    /** The open connection of the source (opened if needed). */
    public Connection getConnection() throws Exception {
        return ConnectionManager.getInstance().connect(getConnectionSettings());
    }

    /** The database.collection names the source covers. */
    public List<String[]> listCollections() throws Exception {
        Connection con = getConnection();
        List<String[]> names = new ArrayList<>();
        // A null database means every database of the connection; for example databases a with x
        // and y and b with z give [a,x], [a,y], [b,z].
        for (String db : database != null ? List.of(database) : con.getDatabaseNames()) {
            for (String col : con.listCollections(db, true, true)) {
                names.add(new String[] { db, col });
            }
        }
        return names;
    }

    /** The documents of all covered collections, one after another. */
    @Override
    public DocumentSource openDocuments() throws Exception {
        // The collection names are fixed when documents are opened; each cursor then runs a plain
        // find on each of them, one collection after another.
        List<String[]> names = listCollections();
        Connection con = getConnection();
        return cursorSource(getName(), () -> com.google.common.collect.Iterables.concat(names.stream()
            .map(n -> con.getMongoDatabase(n[0]).getCollection(n[1]).find()).toList()));
    }

    /** A document source over what the query gives. */
    protected static DocumentSource cursorSource(String name, java.util.function.Supplier<Iterable<Document>> query) {
        return new DocumentSource() {
            private final List<MongoCursor<Document>> cursors = new ArrayList<>();

            @Override
            public DocumentCursor createCursor() {
                Iterable<Document> docs = query.get();
                // A MongoIterable's iterator is a MongoCursor, which is kept so close can release
                // it on the server.
                java.util.Iterator<Document> it = docs instanceof MongoIterable
                    ? ((MongoIterable<Document>) docs).iterator() : docs.iterator();
                if (it instanceof MongoCursor) {
                    cursors.add((MongoCursor<Document>) it);
                }
                // A one-element array lets the inner class count reads, since a captured local
                // must be effectively final.
                long[] read = new long[1];
                return new DocumentCursor() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    // Each pair holds the converted tree first and the raw BSON document second;
                    // scanFields and scanDocuments read the second.
                    public Pair next() {
                        Document doc = it.next();
                        read[0]++;
                        return new Pair<>(DocumentConverter.fromBson(doc), doc);
                    }

                    public long getPosition() {
                        return read[0];
                    }
                };
            }

            @Override
            public long count() {
                // Returns -1 instead of a count, and asks the server nothing.
                return -1;
            }

            @Override
            public void close() {
                // Closes every recorded cursor from every createCursor call on this source.
                cursors.forEach(MongoCursor::close);
            }

            @Override
            public String getDisplayString() {
                return name;
            }
        };
    }

    /**
     * The source's mongodump options: database, collection, and the filter as a query file
     * (deleted by the dump when it ends).
     */
    public ToolCommand createCommandBuilder(ToolContext context) throws Exception {
        ToolCommand command = new ToolCommand(null);
        // A connection-wide source adds no database option.
        if (database != null) {
            command.add(context.createOption(ToolFlag.DB, database));
        }
        return command;
    }

    /** Writes a query to a temporary file for the tool's query file option. */
    protected static String writeQueryFile(Document filter) throws Exception {
        // The file name gets the prefix "query" and the suffix ".json"; its path is what the
        // tool's option receives.
        File f = File.createTempFile("query", ".json");
        Files.writeString(f.toPath(), filter.toJson());
        return f.getPath();
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", type.name());
        // The id is stored as text; fromMap parses it back with UUID.fromString.
        map.put("connectionId", String.valueOf(connectionId));
        map.put("database", database);
        return map;
    }

    /** Reads a source saved by toMap. */
    public static MongoSource fromMap(SourceType type, Map map) {
        UUID id = UUID.fromString((String) map.get("connectionId"));
        String db = (String) map.get("database");
        // CONNECTION and DATABASE give a plain source; any other type becomes a CollectionSource
        // with the collection fields read back.
        if (type == SourceType.CONNECTION || type == SourceType.DATABASE) {
            return new MongoSource(type, id, db);
        }
        // The pipeline is taken back out of the "p" key that CollectionSource.toMap wraps it in.
        return new CollectionSource(type, id, db, (String) map.get("collection"),
            map.get("filter") == null ? null : Document.parse((String) map.get("filter")),
            map.get("sort") == null ? null : Document.parse((String) map.get("sort")),
            map.get("pipeline") == null ? null : Document.parse((String) map.get("pipeline")).getList("p", Document.class));
    }

    @Override
    public boolean equals(Object o) {
        // Compares the saved maps, so two CollectionSources must also match in collection, filter,
        // sort and pipeline JSON.
        return o instanceof MongoSource && toMap().equals(((MongoSource) o).toMap());
    }

    @Override
    public int hashCode() {
        // Uses only fields that the map holds, so sources equal by their maps always get the same
        // hash.
        return Objects.hash(type, connectionId, database);
    }
}

package t3.utils.export.jsonimport;

import java.util.UUID;

/**
 * The collection a JSON import writes into: connection, database and collection.
 */
public class ImportTarget {

    private final UUID connectionId;
    private final String database;
    private final String collection;

    /** A target collection on the given connection. */
    public ImportTarget(UUID connectionId, String database, String collection) {
        // Nothing is checked here. JsonImportUnit.toMap calls toString on the connection id, so a
        // null id fails there.
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    /** The connection's id. */
    public UUID getConnectionId() {
        return connectionId;
    }

    /** The database name. */
    public String getDatabase() {
        return database;
    }

    /** The collection name. */
    public String getCollection() {
        return collection;
    }
}

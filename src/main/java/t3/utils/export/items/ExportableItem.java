package t3.utils.export.items;

import java.util.UUID;

/**
 * An export item on a connection of the connection manager.
 */
public abstract class ExportableItem implements ExportItem {

    protected final UUID connectionId;
    protected final String database;
    protected final String collection;

    /**
     * Database and collection may be null: connection items pass both as null, and database items
     * only the collection.
     */
    protected ExportableItem(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    /** Whether the item is a whole connection or database (exported as several collections). */
    public boolean isTopLevel() {
        // Only the collection is checked, so an item with a database but no collection counts as
        // top-level.
        return collection == null;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}

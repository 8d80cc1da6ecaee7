package t3.utils.export.target;

import java.util.Objects;
import java.util.UUID;

import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;

/**
 * A collection that documents are copied into, on a connection of the connection manager.
 */
public class CollectionTarget {

    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    /**
     * No argument is checked; any of the three may be null, and equals and hashCode accept nulls.
     */
    public CollectionTarget(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    /** The settings of the target's connection, or null if the manager does not know it. */
    public ConnectionSettings getConnectionSettings() {
        // Looked up on every call, not stored, so the result follows the manager's current
        // connections.
        return ConnectionManager.getInstance().findConnection(connectionId);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when connection id, database and collection all match, null-safe; it must agree
        // with hashCode below.
        return o instanceof CollectionTarget && Objects.equals(((CollectionTarget) o).connectionId, connectionId)
            && Objects.equals(((CollectionTarget) o).databaseName, databaseName)
            && Objects.equals(((CollectionTarget) o).collectionName, collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, databaseName, collectionName);
    }
}

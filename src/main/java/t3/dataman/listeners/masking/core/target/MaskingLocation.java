/*
 * An immutable value naming one collection to mask from or into, by connection id, database and
 * collection name. It converts to and from a map with the keys "connectionId", "database" and
 * "collection", with the id stored as text. Equality and hashing use all three parts, while the
 * text form shows only database and collection.
 */
package t3.dataman.listeners.masking.core.target;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * A collection to mask from or into: connection, database and collection.
 */
public final class MaskingLocation {

    private final UUID connectionId;
    private final String database;
    private final String collection;

    /** A collection on the given connection. */
    public MaskingLocation(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    /** The location read from its saved form. */
    public static MaskingLocation fromMap(Map<String, Object> map) {
        // The "connectionId" entry must be a String in UUID form, since it is cast and parsed; a
        // missing entry or a malformed id throws instead of giving a location.
        return new MaskingLocation(UUID.fromString((String) map.get("connectionId")), (String) map.get("database"),
                (String) map.get("collection"));
    }

    /** The location's saved form. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The id is stored through UUID.toString, which is the form UUID.fromString in fromMap
        // reads back, so a saved map restores an equal location.
        map.put("connectionId", connectionId.toString());
        map.put("database", database);
        map.put("collection", collection);
        return map;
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MaskingLocation)) {
            return false;
        }
        MaskingLocation l = (MaskingLocation) o;
        return connectionId.equals(l.connectionId) && database.equals(l.database) && collection.equals(l.collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, database, collection);
    }

    @Override
    public String toString() {
        // The connection is left out, so two locations on different connections with the same
        // names print alike even though equals tells them apart.
        return database + "." + collection;
    }
}

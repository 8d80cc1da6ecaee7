package t3.utils.tree;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.connman.Connection;

/**
 * A node of the connection tree that can be exported: the connection (no database), a database
 * (no collection) or a collection.
 */
public class ExportableNode {

    private final Connection connection;
    private final String database;
    private final String collection;

    public ExportableNode(Connection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /** The node's name as shown in the tree. */
    public String getLabel() {
        // The most specific name given: the collection, then the database, then the connection's
        // display name.
        return collection != null ? collection : database != null ? database : connection.getDisplayName();
    }

    /** The databases of a connection, the collections of a database; a collection has none. */
    public List<ExportableNode> getChildren() {
        // Asks the server on each call; nothing is cached.
        if (database == null) {
            return connection.getDatabaseNames().stream().map(d -> new ExportableNode(connection, d, null))
                .collect(Collectors.toList());
        }
        if (collection == null) {
            return connection.listCollections(database, true, true).stream()
                .map(c -> new ExportableNode(connection, database, c)).collect(Collectors.toList());
        }
        return List.of();
    }

    @Override
    public boolean equals(Object o) {
        // Collections are told apart through the label, and the connection must be the same
        // object. hashCode uses the label alone, which equal nodes share.
        return o instanceof ExportableNode && ((ExportableNode) o).getLabel().equals(getLabel())
            && java.util.Objects.equals(((ExportableNode) o).database, database) && ((ExportableNode) o).connection == connection;
    }

    @Override
    public int hashCode() {
        return getLabel().hashCode();
    }
}

package t3.utils.sources.collection;

import t3.utils.connman.Connection;

/**
 * A collection on a connection: where a results model's documents come from.
 */
public class CollectionSource
{
    private final Connection connection;
    private final String database;
    private final String collection;

    /**
     * Private: instances come only from of(). Nothing is checked, so any argument may be null.
     */
    private CollectionSource(Connection connection, String database, String collection)
    {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    /** The source naming that collection. */
    public static CollectionSource of(Connection connection, String database, String collection)
    {
        return new CollectionSource(connection, database, collection);
    }

    /** The connection. */
    public Connection getConnection()
    {
        return connection;
    }

    /** The database. */
    public String getDatabase()
    {
        return database;
    }

    /** The collection. */
    public String getCollection()
    {
        return collection;
    }

    @Override
    public String toString()
    {
        // For example, database "shop" and collection "orders" give "shop.orders"; a null part
        // prints as "null".
        return database + "." + collection;
    }
}

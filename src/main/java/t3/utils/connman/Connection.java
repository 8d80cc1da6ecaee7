package t3.utils.connman;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

/**
 * An open connection to a MongoDB server.
 */
public class Connection implements AutoCloseable {

    private final String name;
    private final MongoClient client;

    /** A connection of that name over the driver's client. */
    public Connection(String name, MongoClient client) {
        this.name = name;
        this.client = client;
    }

    /** The connection's name. */
    public String getName() {
        return name;
    }

    /** The database of that name on the server. */
    public MongoDatabase getMongoDatabase(String name) {
        return client.getDatabase(name);
    }

    /** Closes the driver's client. */
    @Override
    public void close() {
        client.close();
    }
}

package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import t3.utils.connman.server.MongoServer;

/**
 * An open connection to a MongoDB server, made from its {@link ConnectionSettings}.
 */
public class Connection implements AutoCloseable {

    private final ConnectionSettings settings;
    private final MongoClient client;
    private final String version;

    /** Opens the connection and checks that the server answers (ping), giving its version. */
    Connection(ConnectionSettings settings) throws ConnectionException {
        this.settings = settings;
        this.client = MongoClients.create(MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(settings.getConnectionString()))
                .applyToClusterSettings(b -> b.serverSelectionTimeout(10, TimeUnit.SECONDS))
                .build());
        try {
            MongoDatabase admin = client.getDatabase("admin");
            admin.runCommand(new Document("ping", 1));
            version = admin.runCommand(new Document("buildInfo", 1)).getString("version");
        } catch (RuntimeException e) {
            client.close();
            throw new ConnectionException("Cannot connect to " + settings.getHost() + ":" + settings.getPort(), e);
        }
    }

    /** The connection's id (that of its settings). */
    public UUID getId() {
        return settings.getId();
    }

    /** The connection's name. */
    public String getName() {
        return settings.getName();
    }

    /** The name with the server address, e.g. "local (127.0.0.1:27017)". */
    public String getDisplayName() {
        return settings.getName() + " (" + getPrimaryServer().getAddress() + ")";
    }

    /** The settings this connection was made from. */
    public ConnectionSettings getSettings() {
        return settings;
    }

    /** The server's version, e.g. "5.0.0". */
    public String getVersion() {
        return version;
    }

    /** The database of that name on the server. */
    public MongoDatabase getMongoDatabase(String name) {
        return client.getDatabase(name);
    }

    /** The server the connection talks to. */
    public MongoServer getPrimaryServer() {
        return new MongoServer(settings.getHost(), settings.getPort());
    }

    /** The server a shell on this connection connects to. */
    public MongoServer getDefaultServer() {
        return getPrimaryServer();
    }

    /** Reads collection statistics on this connection. */
    public StatsProvider getStatsProvider() {
        return new StatsProvider(this);
    }

    /** The names of the server's databases. */
    public List<String> getDatabaseNames() {
        return client.listDatabaseNames().into(new ArrayList<>());
    }

    /** The collection names of a database, sorted if asked, without system.* ones if asked. */
    public List<String> listCollections(String db, boolean sorted, boolean skipSystem) {
        List<String> names = client.getDatabase(db).listCollectionNames().into(new ArrayList<>());
        if (skipSystem) {
            names.removeIf(n -> n.startsWith("system."));
        }
        if (sorted) {
            Collections.sort(names);
        }
        return names;
    }

    /** Closes the driver's client. */
    @Override
    public void close() {
        client.close();
    }
}

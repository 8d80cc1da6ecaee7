package t3.utils.connman;

import java.util.UUID;

/**
 * The stored description of a MongoDB connection: its id, name and server address.
 */
public class ConnectionSettings {

    private final UUID id;
    private final String name;
    private final String host;
    private final int port;

    /** New settings with a fresh id for the server at host:port. */
    public ConnectionSettings(String name, String host, int port) {
        this(UUID.randomUUID(), name, host, port);
    }

    /** Settings with the given id. */
    public ConnectionSettings(UUID id, String name, String host, int port) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
    }

    /** The connection's id. */
    public UUID getId() {
        return id;
    }

    /** The connection's name. */
    public String getName() {
        return name;
    }

    /** The server's host name or address. */
    public String getHost() {
        return host;
    }

    /** The server's port. */
    public int getPort() {
        return port;
    }

    /** The driver's connection string for these settings. */
    public String getConnectionString() {
        return "mongodb://" + host + ":" + port;
    }
}

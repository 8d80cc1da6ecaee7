package t3.utils.connman;

/**
 * Gives the connection of some settings through a connection manager, opening it when needed.
 */
public class ConnectionHandle {

    private final ConnectionManager manager;
    private final ConnectionSettings settings;

    /** A handle on the settings' connection in the manager. */
    public ConnectionHandle(ConnectionManager manager, ConnectionSettings settings) {
        this.manager = manager;
        this.settings = settings;
    }

    /** The open connection, opened now if it is not yet. */
    public Connection getConnection() throws ConnectionException {
        return manager.connect(settings);
    }
}

package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

/**
 * Keeps the known connection settings and the open connections, one per settings id.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    private final Map<UUID, ConnectionSettings> settings = new ConcurrentHashMap<>();
    private final Map<UUID, Connection> connections = new ConcurrentHashMap<>();

    /** The program's connection manager. */
    public static ConnectionManager getInstance() {
        return instance;
    }

    /** Registers the settings and opens their connection, or returns the one already open. */
    public synchronized Connection connect(ConnectionSettings cs) throws ConnectionException {
        settings.put(cs.getId(), cs);
        Connection connection = connections.get(cs.getId());
        if (connection == null) {
            Logger.info("Connecting to {}", cs.getConnectionString());
            connection = new Connection(cs);
            connections.put(cs.getId(), connection);
        }
        return connection;
    }

    /** The open connection with that id, or null. */
    public Connection getConnection(UUID id) {
        return id == null ? null : connections.get(id);
    }

    /** The settings with that id, or null. */
    public ConnectionSettings findConnection(UUID id) {
        return id == null ? null : settings.get(id);
    }

    /** The open connections. */
    public List<Connection> getConnections() {
        return new ArrayList<>(connections.values());
    }

    /** Closes all open connections. */
    public synchronized void closeAll() {
        connections.values().forEach(Connection::close);
        connections.clear();
    }
}

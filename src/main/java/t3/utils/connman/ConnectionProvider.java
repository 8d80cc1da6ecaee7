/*
 * Opens a JDBC connection through DriverManager from the configured URL, user and password, and
 * wraps it in an SqlConnection. It remembers the one opened last so that release can close it.
 * Both methods synchronize on the provider.
 */
package t3.utils.connman;

import java.sql.DriverManager;
import java.sql.SQLException;

import t3.sqlnosql.config.ConnectionConfig;
import t3.sqlnosql.conn.SqlConnection;

/**
 * Opens the JDBC connection of an SQL database for a query and closes it when released.
 */
public class ConnectionProvider {

    private final ConnectionConfig config;
    /**
     * Null before the first acquire and after a release.
     */
    private SqlConnection connection;

    public ConnectionProvider(ConnectionConfig config) {
        this.config = config;
    }

    public ConnectionConfig getConnectionConfig() {
        return config;
    }

    /** Opens the connection. */
    public synchronized SqlConnection acquire() throws InterruptedException, ConnectionException {
        try {
            connection = new SqlConnection(config, DriverManager.getConnection(config.getUrl(), config.getUser(),
                config.getPassword()));
            return connection;
        } catch (SQLException e) {
            // The driver's exception stays as the cause, and its message goes into the text.
            throw new ConnectionException("Cannot connect to " + config.describe(true) + ": " + e.getMessage(), e);
        }
    }

    /** Closes the connection. */
    public synchronized void release() throws SQLException {
        if (connection != null) {
            connection.close();
            // Clearing the field turns a second release into a no-op.
            connection = null;
        }
    }
}

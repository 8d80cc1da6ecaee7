/*
 * Wraps an open JDBC connection together with the config it was opened from. It runs SqlStatements
 * as prepared queries, setting the bind values in placeholder order and applying the row limit.
 * Any SQLException is rethrown as the unchecked ImportException. Closing this object closes the
 * underlying connection.
 */
package t3.sqlnosql.conn;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import t3.sqlnosql.SqlStatement;
import t3.sqlnosql.config.ConnectionConfig;
import t3.sqlnosql.statement.StatementBuilder;
import t3.utils.mongo.jsonimport.ImportException;

/**
 * An open JDBC connection to an SQL database.
 */
public class SqlConnection implements AutoCloseable {

    private final ConnectionConfig config;
    private final Connection connection;

    public SqlConnection(ConnectionConfig config, Connection connection) {
        this.config = config;
        this.connection = connection;
    }

    public ConnectionConfig getConnectionConfig() {
        return config;
    }

    /**
     * Each call returns a fresh builder that shares no state with this connection; useTarget must
     * be called on it before building without SQL.
     */
    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    public DatabaseMetaData getMetadata() {
        try {
            return connection.getMetaData();
        } catch (SQLException e) {
            throw new ImportException(e);
        }
    }

    /**
     * Runs the statement with its bind values and returns its rows; extra values are bound after
     * the statement's.
     */
    public ResultSet query(SqlStatement statement, List<Object> extraValues) {
        try {
            PreparedStatement ps = connection.prepareStatement(statement.getSql());
            // JDBC parameter indexes start at 1, and i carries over to the extra values, so two
            // bind values and one extra value fill indexes 1, 2 and 3.
            int i = 1;
            for (Object v : statement.getBindValues()) {
                ps.setObject(i++, v);
            }
            for (Object v : extraValues) {
                ps.setObject(i++, v);
            }
            // A limit of -1 (none) or 0 skips setMaxRows, leaving the driver's default.
            if (statement.getLimit() > 0) {
                ps.setMaxRows(statement.getLimit());
            }
            // The prepared statement closes itself once the returned ResultSet is closed, so the
            // caller only has to close the ResultSet.
            ps.closeOnCompletion();
            return ps.executeQuery();
        } catch (SQLException e) {
            throw new ImportException("SQL query failed: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }
}

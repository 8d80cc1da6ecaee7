/*
 * Runs a parameterised SQL query against a connection that is either passed in directly or
 * borrowed from a provider, and exposes the result rows as documents. execute must run before
 * count or any cursor is used: it validates the parameters, acquires a connection in provider
 * mode, and builds the statement from the target database and table, the bind values and the
 * limit. The resulting SqlResult is stored for cursors to read, and close closes it and releases
 * only a borrowed connection.
 */
package t3.utils.resultset;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;

import t3.sqlnosql.SqlContext;
import t3.sqlnosql.SqlNames;
import t3.sqlnosql.SqlResult;
import t3.sqlnosql.SqlStatement;
import t3.sqlnosql.conn.SqlConnection;
import t3.sqlnosql.config.ConnectionConfig;
import t3.sqlnosql.params.ParameterBinder;
import t3.sqlnosql.params.ParameterConverter;
import t3.sqlnosql.statement.StatementBuilder;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionProvider;
import t3.utils.document.DocumentException;
import t3.utils.document.DocumentValidator;
import t3.utils.mongo.jsonimport.ImportException;

/**
 * Manages a SQL query and acts as input source for the import process.
 */
public class SqlQuerySource implements DocumentSource
{
    /** Either connectionProvider or sqlConnection is non-null, the other is null. */
    private final         ConnectionProvider connectionProvider;
    /**
     * This is not final because in provider mode it stays null until execute acquires a
     * connection.
     */
    private       SqlConnection  sqlConnection;

    private final    String          database;
    private final    String          table;
    private final    String          sql;
    private final    List            parameters;
    private final    SqlContext      context;
    /**
     * The constructors without a limit pass -1. The value goes to the statement builder unchanged.
     */
    private final int limit;
    /**
     * Null until execute runs. This is package-visible because SqlResultCursor reads it directly,
     * so all cursors of one source share the same result.
     */
    SqlResult result;

    /** Creates a document source with a pre-existing SqlConnection. */
    public SqlQuerySource(SqlConnection connection,
                          String database,
                          String table,
                          String sql,
                          List parameters,
                          SqlContext context)
    {
        // Uses the given connection with limit -1.
        this(null, connection, database, table, sql, parameters, context, -1);
    }

    /** Creates a document source with a pre-existing SqlConnection. */
    public SqlQuerySource(SqlConnection connection,
                          String database,
                          String table,
                          String sql,
                          List parameters,
                          SqlContext context,
                          int limit)
    {
        this(null, connection, database, table, sql, parameters, context, limit);
    }

    /** Creates a document source with a SqlConnection provider. */
    public SqlQuerySource(ConnectionProvider connectionProvider,
                          String database,
                          String table,
                          String sql,
                          List parameters,
                          SqlContext context)
    {
        this(connectionProvider, null, database, table, sql, parameters, context, -1);
    }

    /** Creates a document source with a SqlConnection provider. */
    public SqlQuerySource(ConnectionProvider connectionProvider,
                          String database,
                          String table,
                          String sql,
                          List parameters,
                          SqlContext context,
                          int limit)
    {
        this(connectionProvider, null, database, table, sql, parameters, context, limit);
    }

    private SqlQuerySource(ConnectionProvider connectionProvider,
                           SqlConnection sqlConnection,
                           String database,
                           String table,
                           String sql,
                           List parameters,
                           SqlContext context,
                           int limit)
    {
        // The XOR is true only when exactly one is non-null. For example, passing a provider
        // together with a connection fails, and so does passing neither.
        Validate.isTrue(connectionProvider != null ^ sqlConnection != null,
                        "Exactly one of the parameters 'sqlConnectionProvider' and 'sqlConnection' must be non-null (the other must be null)", new Object[0]);

        this.connectionProvider = connectionProvider;
        this.sqlConnection      = sqlConnection;

        this.database   = database;
        this.table      = table;
        this.sql        = sql;
        this.parameters = parameters;
        this.context    = context;
        this.limit = limit;
    }

    @Override
    public void execute(Consumer statusReport)
    {
        // Parameters are checked before any connection is acquired, so invalid values fail with a
        // DocumentException without borrowing one.
        validateParameters();
        if (connectionProvider!=null) {
            try {
                // The borrowed connection fills the field that was null in provider mode. close
                // later releases it through the provider.
                sqlConnection = connectionProvider.acquire();
            } catch (InterruptedException ex) {
                // Both acquisition failures reach the caller as ImportException.
                throw new ImportException(ex);
            } catch (ConnectionException ex) {
                throw new ImportException(ex);
            }
        }
        StatementBuilder builder = sqlConnection.createStatementBuilder();
        builder.useTarget(database, table);
        // The same parameter list is converted three ways: into document values for validation,
        // into bind values here, and it is also handed as-is to SqlResult.
        List bindValues = (List)parameters.stream().map(ParameterBinder::toBindValue).collect(Collectors.toList());

        statusReport.accept("Performing SQL query...");
        // The limit, -1 when none was given, is passed to the builder with the bind values.
        SqlStatement stmt = builder.build(sql, Collections.emptyList(), bindValues, limit);
        result = new SqlResult(sqlConnection.getMetadata(), sqlConnection.query(stmt, Collections.emptyList()),
                               context, parameters);
    }

    private void validateParameters()
        throws DocumentException
    {
        List docValues = (List)parameters.stream().map(ParameterConverter::toDocumentValue).collect(Collectors.toList());
        new DocumentValidator(context).validate(docValues);
    }

    @Override
    public void close()
        throws Exception
    {
        // The result is closed before the connection is released, because the result reads through
        // that connection.
        if (result!=null)
            result.close();
        // Only a connection that came from the provider is released. A connection passed into the
        // constructor is left open.
        if (connectionProvider!=null && sqlConnection!=null)
            connectionProvider.release();
    }

    @Override
    public long count()
    {
        // count depends on the result, so it requires a prior execute.
        if (result==null)
            throw new IllegalStateException("Query has not been made yet");
        return result.count();
    }

    @Override
    public DocumentCursor createCursor()
    {
        return new SqlResultCursor(this);
    }

    @Override
    public String getDisplayString()
    {
        // Formats as qualified name, then the SQL text, then the connection description, joined as
        // "%s.%s @ %s".
        return String.format("%s.%s @ %s", SqlNames.qualify(database, table), sql, getConnectionConfig().describe(true));
    }

    private ConnectionConfig getConnectionConfig()
    {
        // Provider mode takes the config from the provider, so this works even before execute has
        // acquired a connection.
        if (connectionProvider!=null)
            return connectionProvider.getConnectionConfig();
        else
            return sqlConnection.getConnectionConfig();
    }
}

package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.Connection;
import t3.utils.query.model.CollectionQuery;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

/**
 * The documents view of a find query on a collection (re-queried through the driver).
 */
public class PrimaryDocsView extends DocsView
{
    /** Creates the primary docs view. */
    public PrimaryDocsView(Composite parent)
    {
        super(parent);
    }

    /** A shell's result view of a find query on the connection. */
    public PrimaryDocsView(Composite parent, ShellContext context, Connection connection, ServerSource source)
    {
        super(parent, context, source);
    }

    /** Shows the documents the query finds on the connection. */
    public void load(Connection connection, CollectionQuery query)
    {
        // Set before the manager is built, so the query runs on this connection; the manager takes
        // the query's database and collection.
        query.setConnection(connection);
        load(new DocumentsManager(connection, query.getDatabaseName(), query.getCollectionName()), query);
    }
}

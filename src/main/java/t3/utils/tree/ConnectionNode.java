package t3.utils.tree;

import t3.utils.connman.Connection;

/**
 * The root node of the connection tree: a connection, with its databases below.
 */
public class ConnectionNode extends ExportableNode {

    public ConnectionNode(Connection connection) {
        // No database or collection, so its children are the databases.
        super(connection, null, null);
    }
}

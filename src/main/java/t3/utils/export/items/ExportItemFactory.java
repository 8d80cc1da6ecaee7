package t3.utils.export.items;

import t3.utils.tree.ExportableNode;

/**
 * Makes the export item of a connection tree node.
 */
public final class ExportItemFactory {

    private ExportItemFactory() {
    }

    /** The item of a node (connection, database or collection), or null for anything else. */
    public static ExportItem from(Object node) {
        if (!(node instanceof ExportableNode)) {
            return null;
        }
        ExportableNode n = (ExportableNode) node;
        if (n.getDatabase() == null) {
            return new ConnectionExportItem(n.getConnection().getId());
        }
        if (n.getCollection() == null) {
            return new DatabaseExportItem(n.getConnection().getId(), n.getDatabase());
        }
        return new CollectionExportItem(n.getConnection().getId(), n.getDatabase(), n.getCollection());
    }
}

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
        // Any other node gives null, so callers must check the result.
        if (!(node instanceof ExportableNode)) {
            return null;
        }
        ExportableNode exportable = (ExportableNode) node;
        // The checks go from coarse to fine: no database means a connection, then no collection
        // means a database.
        if (exportable.getDatabase() == null) {
            return new ConnectionExportItem(exportable.getConnection().getId());
        }
        if (exportable.getCollection() == null) {
            return new DatabaseExportItem(exportable.getConnection().getId(), exportable.getDatabase());
        }
        return new CollectionExportItem(exportable.getConnection().getId(), exportable.getDatabase(), exportable.getCollection());
    }
}

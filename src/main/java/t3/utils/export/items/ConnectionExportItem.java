/*
 * Turns a whole connection chosen for export into a CONNECTION source.
 */
package t3.utils.export.items;

import java.util.UUID;

import t3.utils.export.source.ExportSource;
import t3.utils.export.source.MongoSource;
import t3.utils.export.source.SourceType;

/** All databases of a connection. */
public class ConnectionExportItem extends ExportableItem {

    public ConnectionExportItem(UUID connectionId) {
        // The null database and collection make isTopLevel true, marking the item as several
        // collections.
        super(connectionId, null, null);
    }

    @Override
    public ExportSource toSource() {
        return new MongoSource(SourceType.CONNECTION, connectionId, null);
    }
}

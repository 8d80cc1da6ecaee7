/*
 * Turns a database chosen for export into a DATABASE source on that connection.
 */
package t3.utils.export.items;

import java.util.UUID;

import t3.utils.export.source.ExportSource;
import t3.utils.export.source.MongoSource;
import t3.utils.export.source.SourceType;

/** All collections of a database. */
public class DatabaseExportItem extends ExportableItem {

    public DatabaseExportItem(UUID connectionId, String database) {
        // The null collection makes isTopLevel true, marking the item as exported as several
        // collections.
        super(connectionId, database, null);
    }

    @Override
    public ExportSource toSource() {
        return new MongoSource(SourceType.DATABASE, connectionId, database);
    }
}

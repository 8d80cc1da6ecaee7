/*
 * Turns a collection chosen for export into a COLLECTION source; filter, sort and pipeline are all
 * passed as null, so the source reads the collection without narrowing or ordering it.
 */
package t3.utils.export.items;

import java.util.UUID;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SourceType;

/** All documents of a collection. */
public class CollectionExportItem extends ExportableItem {

    public CollectionExportItem(UUID connectionId, String database, String collection) {
        super(connectionId, database, collection);
    }

    @Override
    public ExportSource toSource() {
        return new CollectionSource(SourceType.COLLECTION, connectionId, database, collection, null, null, null);
    }
}

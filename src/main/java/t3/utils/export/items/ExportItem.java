package t3.utils.export.items;

import t3.utils.export.source.ExportSource;

/**
 * Something chosen for export (a connection, database, collection or query); gives the export
 * source that reads it.
 */
public interface ExportItem {

    /**
     * The shown items build a new source on each call.
     */
    ExportSource toSource();
}

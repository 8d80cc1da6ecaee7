package t3.utils.export.items;

import java.util.UUID;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SourceType;
import t3.utils.query.model.CollectionQuery;

/** The documents a find query (filter and sort) gives on a collection. */
public class QueryExportItem extends ExportableItem {

    private final CollectionQuery query;

    public QueryExportItem(UUID connectionId, String database, String collection, CollectionQuery query) {
        super(connectionId, database, collection);
        this.query = query;
    }

    @Override
    public ExportSource toSource() {
        return new CollectionSource(SourceType.QUERY, connectionId, database, collection, query.getFilter(),
            query.getSort(), null);
    }
}

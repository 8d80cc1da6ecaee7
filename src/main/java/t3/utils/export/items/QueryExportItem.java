/*
 * Turns a find query on a collection into an export source. A query with only a filter and sort
 * becomes a QUERY source; once a limit, skip or projection is set, the query is rebuilt as an
 * aggregation pipeline so those settings are kept.
 */
package t3.utils.export.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SourceType;
import t3.utils.query.model.CollectionQuery;

/** The documents a find query (filter, projection, sort, skip and limit) gives on a collection. */
public class QueryExportItem extends ExportableItem {

    private final CollectionQuery query;

    public QueryExportItem(UUID connectionId, String database, String collection, CollectionQuery query) {
        super(connectionId, database, collection);
        this.query = query;
    }

    @Override
    public ExportSource toSource() {
        if (query.getLimit() > 0 || query.getSkip() > 0 || query.getProjection() != null) {
            // A query with a limit, skip or projection runs as a pipeline, which keeps them; its
            // filter stays the dump's query.
            List<Document> pipeline = new ArrayList<>(List.of(new Document("$match",
                query.getFilter() == null ? new Document() : query.getFilter())));
            if (query.getSort() != null && !query.getSort().isEmpty()) {
                pipeline.add(new Document("$sort", query.getSort()));
            }
            // Skip goes before limit, as a find applies them: skip 10 and limit 5 give documents
            // 11 to 15 of the sorted match, whereas $limit 5 then $skip 10 would give none.
            if (query.getSkip() > 0) {
                pipeline.add(new Document("$skip", query.getSkip()));
            }
            if (query.getLimit() > 0) {
                pipeline.add(new Document("$limit", query.getLimit()));
            }
            // $project comes last so that $match and $sort still see any fields it drops.
            if (query.getProjection() != null) {
                pipeline.add(new Document("$project", query.getProjection()));
            }
            return new CollectionSource(SourceType.AGGREGATE, connectionId, database, collection, query.getFilter(),
                null, pipeline);
        }
        return new CollectionSource(SourceType.QUERY, connectionId, database, collection, query.getFilter(),
            query.getSort(), null);
    }
}

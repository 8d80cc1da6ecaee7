package t3.utils.export.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SourceType;

/** The documents an aggregation of a filter ($match) and a sort ($sort), or a whole pipeline, gives on a collection. */
public class AggregateExportItem extends ExportableItem {

    private final Document filter;
    private final Document sort;
    private List<Document> stages;

    public AggregateExportItem(UUID connectionId, String database, String collection, Document filter, Document sort) {
        super(connectionId, database, collection);
        this.filter = filter;
        this.sort = sort;
    }

    /** The documents a whole pipeline gives; a leading $match is its filter. */
    public AggregateExportItem(UUID connectionId, String database, String collection, List<Document> pipeline) {
        // Only a $match in the first stage becomes the filter. An empty pipeline or another first
        // stage leaves the filter null, and sort is always null here.
        this(connectionId, database, collection, pipeline.isEmpty() ? null : pipeline.get(0).get("$match", Document.class), null);
        stages = pipeline;
    }

    @Override
    public ExportSource toSource() {
        List<Document> pipeline = new ArrayList<>();
        pipeline.add(new Document("$match", filter == null ? new Document() : filter));
        if (sort != null && !sort.isEmpty()) {
            pipeline.add(new Document("$sort", sort));
        }
        // A given pipeline is passed on as it is. Otherwise one is built from $match (an empty
        // filter if none) and $sort, the latter only when the sort has keys.
        return new CollectionSource(SourceType.AGGREGATE, connectionId, database, collection, filter, null,
            stages != null ? stages : pipeline);
    }
}

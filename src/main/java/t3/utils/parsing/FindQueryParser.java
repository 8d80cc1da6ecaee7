package t3.utils.parsing;

import t3.dataman.listeners.query.parser.MongoQueryParser;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.MongoQueryBuilder;

/**
 * Reads a find query ({@code db.c.find(filter, projection).sort(sort).skip(n).limit(n)}) from shell text.
 */
public final class FindQueryParser {

    private FindQueryParser() {
    }

    /** The find query, or null when the text holds no find. */
    public static FindQuery parse(String text) {
        MongoQueryBuilder query = new MongoQueryParser(text).parse();
        // An aggregate parses as well, so it is refused here to make sure callers only ever get a
        // find.
        if (query == null || query.isAggregate()) {
            return null;
        }
        // Only the find parts are copied into a new FindQuery; the cursor method list is not
        // carried over.
        FindQuery find = new FindQuery(query.getDatabaseName(), query.getCollectionName());
        find.setFilter(query.getFilter());
        find.setProjection(query.getProjection());
        find.setSort(query.getSort());
        find.setSkip(query.getSkip());
        find.setLimit(query.getLimit());
        return find;
    }
}

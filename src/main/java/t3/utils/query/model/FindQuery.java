package t3.utils.query.model;

/**
 * A find query (filter, sort, skip, limit) on a collection, as read from shell text.
 */
public class FindQuery extends CollectionQuery {

    /**
     * Adds no state or behaviour to CollectionQuery.
     */
    public FindQuery(String databaseName, String collectionName) {
        super(databaseName, collectionName);
    }
}

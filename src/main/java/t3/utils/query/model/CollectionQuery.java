package t3.utils.query.model;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.Connection;

/**
 * A find query on a collection (filter, projection, sort, skip, limit) that can also be run as a
 * cursor (prepare, hasNext, nextDocument, close).
 */
public class CollectionQuery
{
    private Connection connection;
    private String databaseName;
    private String collectionName;
    /**
     * Never null, because setFilter replaces null with an empty document that matches everything;
     * toQueryString relies on this.
     */
    private Document filter = new Document();
    private Document projection;
    private Document sort;
    private int skip;
    /**
     * 0 for skip or limit means none, as the driver reads it.
     */
    private int limit;
    /**
     * Used only when above 0; otherwise the driver's default batch size applies.
     */
    private int fetchSize;
    private MongoCursor<Document> cursor;

    /** Creates the collection query. */
    public CollectionQuery(String databaseName, String collectionName)
    {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /** The connection. */
    public Connection getConnection()
    {
        return connection;
    }

    /** Sets the connection. */
    public void setConnection(Connection connection)
    {
        this.connection = connection;
    }

    /** The database name. */
    public String getDatabaseName()
    {
        return databaseName;
    }

    /** Sets the database name. */
    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    /** Same as {@link #setDatabaseName(String)}. */
    public void setDatabase(String databaseName)
    {
        setDatabaseName(databaseName);
    }

    /** The collection name. */
    public String getCollectionName()
    {
        return collectionName;
    }

    /** The filter. */
    public Document getFilter()
    {
        return filter;
    }

    /** Sets the filter; null means all documents. */
    public void setFilter(Document filter)
    {
        this.filter = filter == null ? new Document() : filter;
    }

    /** The sort. */
    public Document getSort()
    {
        return sort;
    }

    /** Sets the sort. */
    public void setSort(Document sort)
    {
        this.sort = sort;
    }

    /** The projection; null means all fields. */
    public Document getProjection()
    {
        return projection;
    }

    /** Sets the projection. */
    public void setProjection(Document projection)
    {
        this.projection = projection;
    }

    /** Sets the skip. */
    public void setSkip(int skip)
    {
        this.skip = skip;
    }

    /** The skip. */
    public int getSkip()
    {
        return skip;
    }

    /** Sets the limit; 0 means none. */
    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    /** The limit. */
    public int getLimit()
    {
        return limit;
    }

    /** Sets the fetch size. */
    public void setFetchSize(int fetchSize)
    {
        this.fetchSize = fetchSize;
    }

    /** Opens the cursor on the connection. */
    public void prepare(Connection connection)
    {
        // Kept so that a read after close can reopen the cursor on the same connection.
        this.connection = connection;
        // A null projection or sort is passed to the driver as null.
        FindIterable<Document> find = connection.getMongoDatabase(databaseName).getCollection(collectionName)
            .find(filter).projection(projection).sort(sort).skip(skip).limit(limit);
        if (fetchSize > 0) {
            find.batchSize(fetchSize);
        }
        cursor = find.iterator();
    }

    /** Has next. */
    public boolean hasNext()
    {
        // Opens the cursor on first use. A connection must have been set or passed to prepare
        // before this.
        if (cursor == null) {
            prepare(connection);
        }
        return cursor.hasNext();
    }

    /** Next document. */
    public Document nextDocument()
    {
        if (cursor == null) {
            prepare(connection);
        }
        return cursor.next();
    }

    /** Closes the cursor; the next read opens a new one. */
    public void close()
    {
        // Dropping the cursor makes the next hasNext or nextDocument run the query again from the
        // start.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /** The query as shell text, e.g. db.getCollection("c").find({ "a" : 1 }). */
    public String toQueryString()
    {
        // The filter is always written, even when empty. For example, filter {} with limit 5 gives
        // db.getCollection("c").find({}).limit(5).
        StringBuilder sb = new StringBuilder("db.getCollection(\"" + collectionName + "\").find(" + filter.toJson());
        if (projection != null) {
            sb.append(", ").append(projection.toJson());
        }
        sb.append(")");
        if (sort != null) {
            sb.append(".sort(").append(sort.toJson()).append(")");
        }
        // A skip or limit of 0 or below is left out of the text.
        if (skip > 0) {
            sb.append(".skip(").append(skip).append(")");
        }
        if (limit > 0) {
            sb.append(".limit(").append(limit).append(")");
        }
        return sb.toString();
    }
}

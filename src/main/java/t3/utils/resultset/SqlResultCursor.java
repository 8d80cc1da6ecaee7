/*
 * Reads rows from the owning query's stored SqlResult, returns each as a document paired with its
 * BSON form, and counts reads as its position. It relies on execute having filled owner.result
 * before use.
 */
package t3.utils.resultset;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.document.DocumentTree;
import t3.utils.mongo.DocumentConverter;

class SqlResultCursor implements DocumentCursor
{
    final SqlQuerySource owner;

    private final AtomicLong readCount;

    SqlResultCursor(SqlQuerySource owner)
    {
        this.owner = owner;
        readCount  = new AtomicLong(0L);
    }

    @Override
    public boolean hasNext()
    {
        // The result is owned by the source rather than the cursor, so cursors created from one
        // source advance the same rows.
        return owner.result.hasNext();
    }

    @Override
    public Pair next()
    {
        DocumentTree next = owner.result.next();
        Document document = DocumentConverter.toDocument(next);

        // The count rises only after the row has been read and converted without error.
        readCount.incrementAndGet();
        return new Pair<>(next, document);
    }

    @Override
    public long getPosition()
    {
        return readCount.get();
    }
}

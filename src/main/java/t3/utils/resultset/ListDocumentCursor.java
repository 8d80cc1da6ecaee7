/*
 * Walks an iterator over in-memory documents. It returns each one with its BSON conversion and
 * counts how many have been handed out, and that count is the cursor's position.
 */
package t3.utils.resultset;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.document.DocumentTree;
import t3.utils.mongo.DocumentConverter;

class ListDocumentCursor implements DocumentCursor
{
    final ListDocumentSource                          owner;
    final Iterator<DocumentTree>                          iterator;
    /**
     * Counts only completed next calls; getPosition reports this value.
     */
    private final AtomicLong                          readCount;

    ListDocumentCursor(ListDocumentSource owner, Iterator<DocumentTree> it)
    {
        this.owner = owner;
        this.iterator = it;
        readCount = new AtomicLong(0L);
    }

    @Override
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    @Override
    public Pair next()
    {
        // Past the end, the iterator's own exception propagates. The count is unchanged because it
        // is incremented only after the conversion succeeds.
        DocumentTree next = iterator.next();
        Document doc     = DocumentConverter.toDocument(next);
        readCount.incrementAndGet();
        return new Pair<>(next, doc);
    }

    @Override
    public long getPosition()
    {
        return readCount.get();
    }
}

package t3.utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import t3.utils.document.DocumentTree;
import t3.utils.query.model.CollectionQuery;

/**
 * Collects the results of a paged scan of a query: the documents of the page, how many were
 * fetched, whether the cursor ran out, and how long the scan took.
 */
public class ScanWriter {

    private final CollectionQuery query;
    private final List<DocumentTree> documents = new ArrayList<>();
    /**
     * Counts documents read from the cursor. These can differ from the documents written to the
     * page, because onDocumentFetched and write are called separately.
     */
    private long fetched;
    private boolean exhausted;
    /**
     * Null until setDuration is called.
     */
    private Duration duration;
    /**
     * Batch and buffer sizes are 0 until they are set.
     */
    private int batchSize;
    private int bufferSize;

    public ScanWriter(CollectionQuery query) {
        this.query = query;
    }

    public CollectionQuery getQuery() {
        return query;
    }

    /** A document was read from the cursor. */
    public void onDocumentFetched() {
        fetched++;
    }

    /** The cursor has no more documents. */
    public void onCursorExhausted() {
        exhausted = true;
    }

    /** Adds a document of the page. */
    public void write(DocumentTree doc) {
        documents.add(doc);
    }

    public List<DocumentTree> getDocuments() {
        // This is the live list rather than a copy.
        return documents;
    }

    public long getFetchedCount() {
        return fetched;
    }

    public boolean isExhausted() {
        return exhausted;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}

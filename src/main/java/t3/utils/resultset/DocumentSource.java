package t3.utils.resultset;

import java.util.function.Consumer;

/**
 * A source of documents to import or export: executed once, then read through cursors.
 */
public interface DocumentSource extends AutoCloseable {

    /** Runs what the source needs before reading (a query), reporting status lines. */
    default void execute(Consumer statusReport) {
    }

    /** A cursor over the documents. */
    DocumentCursor createCursor();

    /** The number of documents, or for a file its size. */
    long count();

    /**
     * Redeclared with throws Exception, so every caller, including try-with-resources, must handle
     * a checked exception.
     */
    @Override
    void close() throws Exception;

    /** What the source reads, for the user. */
    String getDisplayString();
}

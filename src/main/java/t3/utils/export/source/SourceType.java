package t3.utils.export.source;

/**
 * What an export reads: a whole connection, a database, a collection, a find query, an
 * aggregation, or documents given directly (which cannot be saved with a task).
 */
public enum SourceType {
    CONNECTION,
    DATABASE,
    COLLECTION,
    QUERY,
    AGGREGATE,
    /**
     * Only this kind cannot be saved with a task; the other five can.
     */
    NON_SAVEABLE
}

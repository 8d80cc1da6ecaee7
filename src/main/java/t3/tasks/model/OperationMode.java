package t3.tasks.model;

/**
 * The kind of a saved task.
 */
public enum OperationMode {
    /** Export units. */
    EXPORT,
    /** Import JSON files. */
    JSON_IMPORT,
    /** Data masking. */
    DATA_MASKING,
    /** A task file that could not be loaded. */
    FAILED_TO_LOAD
}

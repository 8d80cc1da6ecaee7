package app.utils.docsview;

/**
 * What happened to a document reported through {@link TaskListener#documentChanged}.
 */
public enum ChangeKind {
    INSERTED,
    UPDATED,
    DELETED,
    /** A key was added to an embedded document or array. */
    KEY_ADDED,
    /** A field was renamed. */
    FIELD_RENAMED
}

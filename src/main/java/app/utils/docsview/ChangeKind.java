package app.utils.docsview;

/**
 * What happened to a document reported through {@link TaskListener#documentChanged}.
 */
public enum ChangeKind {
    INSERTED,
    UPDATED,
    DELETED
}

package t3.utils;

/** The kinds of documents (editor tabs) the main window holds. */
public enum DocumentType {
    /**
     * The only kind. Code that switches on document types needs a new case when a kind is added.
     */
    INTELLISHELL
}

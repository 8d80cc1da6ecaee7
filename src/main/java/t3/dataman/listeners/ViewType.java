package t3.dataman.listeners;

/** What a connection panel shows. */
public enum ViewType {
    /**
     * The only value, so every panel of this type shows a collection.
     */
    COLLECTION
}

/*
 * Output part titled "Find" that keeps the collection query of a live collection command, read
 * once when the part is built.
 */
package t3.utils.shell.output;

import t3.utils.query.model.CollectionQuery;

public class LiveDocumentCollectionPart extends OutputPart {
    private final CollectionQuery collectionQuery;

    public LiveDocumentCollectionPart(LiveCollectionCommand collectionCommand) {
        // Passing false and null means no connection-status change is flagged and getDuration only
        // returns a duration set explicitly.
        super("Find", collectionCommand, false, null);
        collectionQuery = collectionCommand.getCollectionQuery();
    }

    public CollectionQuery getCollectionQuery() {
        return collectionQuery;
    }

    @Override
    public String toString() {
        return "IntelliShellLiveDocumentCollection{" +
                           "collectionQuery=" + collectionQuery +
                           "} " + super.toString();
    }
}

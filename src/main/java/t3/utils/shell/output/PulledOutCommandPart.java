/*
 * Abstract shell command that builds its collection query on demand through the creator object it
 * was given.
 */
package t3.utils.shell.output;

import t3.utils.query.model.CollectionQuery;

public abstract class PulledOutCommandPart extends ShellCommand {
    private final CollectionQueryCreator collectionQueryCreator;

    public PulledOutCommandPart(CollectionQueryCreator collectionQueryCreator, String text, ShellRequest request, int batchSize) {
        super(text, false, request, batchSize, false);
        this.collectionQueryCreator = collectionQueryCreator;
    }

    public CollectionQuery getCollectionQuery() {
        // Calls the creator on every invocation rather than caching, so repeated calls can return
        // separately built queries.
        return collectionQueryCreator.create();
    }

    @Override
    public String toString() {
        return "IntelliShellPulledOutCommand{" +
                           "collectionQueryCreator=" + collectionQueryCreator +
                           "} " + super.toString();
    }
}

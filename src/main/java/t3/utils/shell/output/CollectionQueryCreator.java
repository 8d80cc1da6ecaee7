package t3.utils.shell.output;

import t3.utils.query.model.CollectionQuery;

/**
 * Functional interface for the construction of a {@link CollectionQuery}.
 */
@FunctionalInterface
public interface CollectionQueryCreator
{
    /**
     * Called to build the query when it is needed, not when the command is created.
     */
    public CollectionQuery create();
}

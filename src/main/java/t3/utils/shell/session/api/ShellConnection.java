package t3.utils.shell.session.api;

import t3.utils.mongo.completion.ShellSession;
import t3.utils.shell.cache.ShellSchemaCache;

/** Content assist's access to the names (databases, collections, fields) of a running shell. */
public class ShellConnection {
    /**
     * One cache per connection, created with it and never replaced.
     */
    private final ShellSchemaCache schema;

    public ShellConnection(ShellSession session) {
        // The cache is built from the session passed in; the session is not kept here.
        this.schema = new ShellSchemaCache(session);
    }

    /** The cache of names read from the shell. */
    public ShellSchemaCache getSchema() {
        return schema;
    }
}

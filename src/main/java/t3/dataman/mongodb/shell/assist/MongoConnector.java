package t3.dataman.mongodb.shell.assist;

import t3.utils.shell.cache.CompletionRequest;
import t3.utils.shell.session.api.ShellConnection;
import t3.utils.shell.session.api.ShellProtocol;

/** What content assist and the Visual Query Builder use of the running shell. */
public class MongoConnector {
    /**
     * Volatile so that a replace or close on another thread is seen by readers.
     */
    private volatile ShellConnection connection;
    private volatile ShellProtocol protocol;

    public MongoConnector(ShellConnection connection, ShellProtocol protocol) {
        this.connection = connection;
        this.protocol = protocol;
    }

    /** Where database, collection and field names come from. */
    public CompletionRequest getCollectionFetcher() {
        // Read once, so a concurrent close() cannot null it between the check and the call.
        ShellConnection c = connection;
        return c == null ? null : c.getSchema();
    }

    public ShellProtocol getProtocol() {
        return protocol;
    }

    /** Uses the shell of a restarted session. */
    public void replaceConnection(ShellConnection connection, ShellProtocol protocol) {
        // Written one after the other, so a reader may briefly see the new connection with the old
        // protocol.
        this.connection = connection;
        this.protocol = protocol;
    }

    /** Stops using the shell. */
    public void close() {
        // The protocol is kept, and getCollectionFetcher returns null until replaceConnection is
        // called.
        connection = null;
    }
}

package t3.utils.connman.server;

/**
 * A member of a replica set.
 */
public class ReplicaMemberDescription extends MongoServer {

    /** The member at host:port. */
    public ReplicaMemberDescription(String host, int port) {
        // Adds no state, so only the class tells a replica member from a standalone server.
        super(host, port);
    }
}

package t3.utils.connman.server;

/**
 * A router (mongos) of a sharded cluster.
 */
public class ShardedServerDescription extends MongoServer {

    /** The router at host:port. */
    public ShardedServerDescription(String host, int port) {
        // Adds no state, so only the class tells a router from a standalone server.
        super(host, port);
    }
}

package t3.utils.connman.server;

/**
 * A MongoDB server by host and port: a standalone server (subclasses for replica members and
 * sharded servers).
 */
public class MongoServer {

    /**
     * Host and port are fixed once built. A null host is not checked, and getAddress then gives
     * "null:port".
     */
    private final String host;
    private final int port;

    /** The server at host:port. */
    public MongoServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** The server's host. */
    public String getHost() {
        return host;
    }

    /** The server's port. */
    public int getPort() {
        return port;
    }

    /** "host:port". */
    public String getAddress() {
        return host + ":" + port;
    }

    /** The host the shell connects to. */
    public String getHostAddress() {
        // Returns the same value as getHost.
        return host;
    }
}

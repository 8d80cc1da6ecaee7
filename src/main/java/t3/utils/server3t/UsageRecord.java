package t3.utils.server3t;

/**
 * One row of a task server's usage: a client host, the server it used and the bytes counted.
 */
public class UsageRecord {

    private final String host;
    private final String server;
    /**
     * A long, so totals past Integer.MAX_VALUE (about 2.1 GB) still fit.
     */
    private final long totalBytes;

    /** A usage row. */
    public UsageRecord(String host, String server, long totalBytes) {
        // Values are kept as given. Null host or server is allowed and shows as is.
        this.host = host;
        this.server = server;
        this.totalBytes = totalBytes;
    }

    /** The client host. */
    public String getHost() {
        return host;
    }

    /** The server, host:port. */
    public String getServer() {
        return server;
    }

    /** The bytes counted. */
    public long getTotalBytes() {
        return totalBytes;
    }
}

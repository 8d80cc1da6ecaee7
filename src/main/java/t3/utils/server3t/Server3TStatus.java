package t3.utils.server3t;

import java.util.List;

/**
 * What a task server reported in its last ping: version, quota, bytes used and usage records.
 */
public class Server3TStatus {

    private final String serverVersion;
    /**
     * Negative means no quota; 0 is a real quota of zero bytes.
     */
    private final long quotaBytes;
    private final long totalBytes;
    /**
     * The list is not copied, so later changes to the passed list show here.
     */
    private final List<UsageRecord> usage;

    /** A status; a negative quota means no quota. */
    public Server3TStatus(String serverVersion, long quotaBytes, long totalBytes, List<UsageRecord> usage) {
        this.serverVersion = serverVersion;
        this.quotaBytes = quotaBytes;
        this.totalBytes = totalBytes;
        this.usage = usage;
    }

    /** The server's version string. */
    public String getServerVersion() {
        return serverVersion;
    }

    /** True if the server has no quota. */
    public boolean isQuotaInfinite() {
        return quotaBytes < 0;
    }

    /** The quota in bytes. */
    public long getQuotaBytes() {
        // The raw value, negative when there is no quota; check isQuotaInfinite before comparing
        // it with the bytes used.
        return quotaBytes;
    }

    /** The bytes used so far. */
    public long getTotalBytes() {
        return totalBytes;
    }

    /** Bytes used per client host and server. */
    public List<UsageRecord> getUsage() {
        return usage;
    }
}

package t3.utils.server3t.settings;

/**
 * The task server's usage table (client host, server, bytes).
 */
final class UsageTable {

    private UsageTable() {
    }

    /** The server column's text: host:port, or "-" when unknown. */
    static String formatServer(String server) {
        return server == null || server.isEmpty() ? "-" : server;
    }
}

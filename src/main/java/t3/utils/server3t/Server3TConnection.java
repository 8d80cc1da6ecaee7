package t3.utils.server3t;

import t3.utils.connman.server.ServerInfo;

/**
 * A task server the client has reached, with the status of its last ping.
 */
public class Server3TConnection {

    /**
     * volatile, so a status set on one thread is seen by readers on other threads.
     */
    private volatile Server3TStatus status;

    Server3TConnection(Server3TStatus status) {
        this.status = status;
    }

    /** The status of the last ping. */
    public Server3TStatus getStatus() {
        return status;
    }

    void setStatus(Server3TStatus status) {
        this.status = status;
    }

    /** The server's version, "0.0.0" when it cannot be read. */
    public ServerInfo getServerInfo() {
        // A version that cannot be parsed gives 0.0.0 rather than an empty result.
        return ServerInfo.parse(status.getServerVersion()).orElse(new ServerInfo("0.0.0"));
    }
}

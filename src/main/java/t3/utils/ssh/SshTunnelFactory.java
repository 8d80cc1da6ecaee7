package t3.utils.ssh;

import t3.utils.connman.ConnectionSettings;

/**
 * Opens SSH tunnels for connections that use one. No SSH client library is part of the build,
 * so opening one fails with a message saying so.
 */
public class SshTunnelFactory {
    /**
     * Used here only for the connection name in the error message.
     */
    private final ConnectionSettings settings;

    private SshTunnelFactory(ConnectionSettings settings) {
        this.settings = settings;
    }

    /** The factory for the connection's SSH settings. */
    public static SshTunnelFactory forSettings(ConnectionSettings settings) {
        return new SshTunnelFactory(settings);
    }

    /** Opens a tunnel to host:port. */
    public SshTunnel open(String host, int port) throws SshTunnelException {
        // Always throws; the message names the connection and the target so the user can tell
        // which connection needs a tunnel.
        throw new SshTunnelException("SSH tunnels are not supported by this build (connection '" + settings.getName()
                + "', " + host + ":" + port + ").");
    }
}

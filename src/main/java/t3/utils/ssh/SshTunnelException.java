package t3.utils.ssh;

/** An SSH tunnel could not be opened. */
public class SshTunnelException extends Exception {
    /**
     * The message says why the tunnel could not be opened.
     */
    public SshTunnelException(String message) {
        super(message);
    }
}

package t3.utils.ssh;

import java.io.Closeable;

/** An open SSH port forward: a local endpoint that reaches a remote host and port. */
public interface SshTunnel extends Closeable {
    boolean isOpen();

    String getLocalHost();

    /**
     * The local port that forwards to the remote host and port.
     */
    int getLocalPort();
}

package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A proxy's protocol, host and port.
 */
public class ProxyConfig {

    private final ProxyProtocol protocol;
    private final String host;
    private final int port;

    /** A proxy setting. */
    public ProxyConfig(ProxyProtocol protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    /** The protocol. */
    public ProxyProtocol getProtocol() {
        return protocol;
    }

    /** The proxy host. */
    public String getHost() {
        return host;
    }

    /** The proxy port. */
    public int getPort() {
        return port;
    }

    /** The proxy for java.net connections; no proxy when no protocol is chosen. */
    public Proxy toProxy() {
        // With NONE, the host and port are never used.
        if (protocol == ProxyProtocol.NONE) {
            return Proxy.NO_PROXY;
        }
        // Any protocol but HTTP gives SOCKS. The address is left unresolved, so no lookup happens
        // here; a null host or a port outside 0-65535 throws.
        return new Proxy(protocol == ProxyProtocol.HTTP ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
                InetSocketAddress.createUnresolved(host, port));
    }
}

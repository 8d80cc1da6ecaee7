package t3.utils.connman.server;

/**
 * A server's version.
 */
public interface ServerVersionInfo {

    /** The version, for example "1.2.0". */
    String getVersion();
}

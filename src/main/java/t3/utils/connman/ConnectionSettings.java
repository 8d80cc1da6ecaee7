package t3.utils.connman;

import java.util.UUID;

/**
 * The stored description of a MongoDB connection: its id, name and server address.
 */
public class ConnectionSettings {

    private final UUID id;
    private final String name;
    private final String host;
    private final int port;

    /** New settings with a fresh id for the server at host:port. */
    public ConnectionSettings(String name, String host, int port) {
        this(UUID.randomUUID(), name, host, port);
    }

    /** Settings with the given id. */
    public ConnectionSettings(UUID id, String name, String host, int port) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
    }

    /** The connection's id. */
    public UUID getId() {
        return id;
    }

    /** The connection's name. */
    public String getName() {
        return name;
    }

    /** The server's host name or address. */
    public String getHost() {
        return host;
    }

    /** The server's port. */
    public int getPort() {
        return port;
    }

    /** The driver's connection string for these settings. */
    public String getConnectionString() {
        return "mongodb://" + host + ":" + port;
    }

    private AuthMechanism authMechanism = AuthMechanism.NONE;
    private String username = "";
    private PasswordHolder password = new PasswordHolder(null);
    private String clientKeyPath;
    private PasswordHolder clientKeyPassphrase = new PasswordHolder(null);

    /** A copy of the settings, to be changed for one use. */
    public static ConnectionSettings from(ConnectionSettings other) {
        ConnectionSettings copy = new ConnectionSettings(other.id, other.name, other.host, other.port);
        copy.authMechanism = other.authMechanism;
        copy.username = other.username;
        copy.password = other.password;
        copy.clientKeyPath = other.clientKeyPath;
        copy.clientKeyPassphrase = other.clientKeyPassphrase;
        return copy;
    }

    /** How the connection authenticates (NONE by default). */
    public AuthMechanism getAuthMechanism() {
        return authMechanism;
    }

    /** True when the connection logs in. */
    public boolean needsAuthentication() {
        return authMechanism != AuthMechanism.NONE;
    }

    public String getUsername() {
        return username;
    }

    public PasswordHolder getPasswordHolder() {
        return password;
    }

    /** Whether a user may log in with an empty password. */
    public boolean allowsEmptyPassword() {
        return authMechanism == AuthMechanism.KERBEROS || authMechanism == AuthMechanism.X509;
    }

    /** The database users authenticate against (null: the connection's database). */
    public String getAuthDatabase() {
        return null;
    }

    /** The Kerberos service name. */
    public String getServiceName() {
        return "mongodb";
    }

    /** Whether the connection goes through an SSH tunnel. */
    public boolean usesSshTunnel() {
        return false;
    }

    /** Whether a client certificate (X.509) is used. */
    public boolean usesClientCertificate() {
        return clientKeyPath != null;
    }

    /** The client certificate file's path. */
    public String getClientCertificate() {
        return clientKeyPath;
    }

    public PasswordHolder getClientKeyPassphrase() {
        return clientKeyPassphrase;
    }

    /** Sets the client key's passphrase (null: none). */
    public void setPassphrase(char[] passphrase, boolean save) {
        clientKeyPassphrase = new PasswordHolder(passphrase);
    }

    public void setClientKeyPath(String path) {
        clientKeyPath = path;
    }

    /** Whether the tools (the mongo shell) are set in the preferences rather than here. */
    public boolean usesPreferences() {
        return true;
    }

    /** Whether the shell loads an rc file at start. */
    public boolean hasMongoRcFile() {
        return false;
    }

    /** The rc file's path. */
    public String getMongoRcFile() {
        return null;
    }
}

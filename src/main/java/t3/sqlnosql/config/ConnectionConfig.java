package t3.sqlnosql.config;

/**
 * How to reach an SQL database over JDBC: the JDBC URL, user and password.
 */
public class ConnectionConfig {

    private final String url;
    private final String user;
    private final String password;

    public ConnectionConfig(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /** The database for the user: the URL without "jdbc:", with "user@" in front if asked. */
    public String describe(boolean withUser) {
        // Five is the length of "jdbc:". A URL without that prefix is shown as it is.
        String where = url.startsWith("jdbc:") ? url.substring(5) : url;
        // The user is put in front only when asked for and set.
        return withUser && user != null ? user + "@" + where : where;
    }
}

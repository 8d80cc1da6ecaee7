/*
 * Holds an immutable snapshot of the shell's connection state in seven fields that are set once in
 * the constructor and read through getters. Equality and hashing compare every field, so two
 * snapshots with the same values are interchangeable as map keys or set members.
 */
package t3.utils.mongo.completion;

import java.util.Objects;

/**
 * The shell's connection state as reported by the start-up script's status function: whether it
 * is connected, to which host, server product and version, replica state, database and users.
 */
public class ShellStatus {
    private final boolean ok;
    private final String host;
    private final String serverProduct;
    private final String version;
    private final String state;
    private final String database;
    private final String user;

    public ShellStatus(Boolean ok, String host, String serverProduct, String version, String state, String database, String user) {
        // Boolean.TRUE.equals turns a null flag into false instead of failing on unboxing, so a
        // status that does not report ok counts as not connected.
        this.ok = Boolean.TRUE.equals(ok);
        this.host = host;
        this.serverProduct = serverProduct;
        this.version = version;
        this.state = state;
        this.database = database;
        this.user = user;
    }

    public boolean isOk() {
        return ok;
    }

    public String getHost() {
        return host;
    }

    /** The server process kind, "mongod" or "mongos". */
    public String getServerProduct() {
        return serverProduct;
    }

    public String getVersion() {
        return version;
    }

    public String getState() {
        return state;
    }

    public String getDatabase() {
        return database;
    }

    public String getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and it lets a subclass instance compare equal to a
        // ShellStatus with the same fields.
        if (!(o instanceof ShellStatus)) {
            return false;
        }
        ShellStatus s = (ShellStatus) o;
        // Objects.equals treats two nulls as equal, so snapshots whose host, version or user are
        // both unset still match.
        return ok == s.ok && Objects.equals(host, s.host) && Objects.equals(serverProduct, s.serverProduct)
                && Objects.equals(version, s.version) && Objects.equals(state, s.state)
                && Objects.equals(database, s.database) && Objects.equals(user, s.user);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven values that equals compares, so equal snapshots always get equal
        // hash codes; ok is boxed here.
        return Objects.hash(ok, host, serverProduct, version, state, database, user);
    }

    @Override
    public String toString() {
        return "ShellStatus{ok=" + ok + ", host=" + host + ", product=" + serverProduct + ", version=" + version
                + ", state=" + state + ", db=" + database + ", user=" + user + "}";
    }
}

package t3.tools;

/**
 * The command-line options of the mongo tools (mongodump, mongorestore) the program passes.
 */
public enum ToolFlag {
    HOST("--host", true),
    PORT("--port", true),
    DB("--db", true),
    COLLECTION("--collection", true),
    OUT("--out", true),
    ARCHIVE("--archive", true),
    GZIP("--gzip", false),
    QUERY_FILE("--queryFile", true),
    OPLOG("--oplog", false),
    DUMP_DB_USERS_AND_ROLES("--dumpDbUsersAndRoles", false),
    DROP("--drop", false),
    DIR("--dir", true);

    private final String flag;
    /**
     * False for switches such as --gzip or --drop, which are written without a value. Passing a
     * value to one of these has no defined form.
     */
    private final boolean valued;

    ToolFlag(String flag, boolean valued) {
        this.flag = flag;
        this.valued = valued;
    }

    /** The option as written on the command line, e.g. "--out". */
    public String getFlag() {
        return flag;
    }

    /** Whether the option takes a value (written as --flag=value). */
    public boolean isValued() {
        return valued;
    }
}

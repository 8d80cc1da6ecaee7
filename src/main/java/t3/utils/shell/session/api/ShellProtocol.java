package t3.utils.shell.session.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.ShellEnvEntry;
import t3.utils.mongo.completion.ShellSession;

/**
 * Content assist's knowledge of the shell language: the shell's own functions, the methods of
 * databases, collections and cursors, and the variables the user defined in the session.
 */
public class ShellProtocol {
    /** Global functions and objects of the shell. */
    public static final List<String> GLOBALS = List.of("db", "use", "show", "print", "printjson", "load", "sleep",
            "ObjectId", "ISODate", "NumberLong", "NumberInt", "NumberDecimal", "UUID", "Timestamp", "EJSON", "rs", "sh");
    /** Methods of a database (db.). */
    public static final List<String> DB_METHODS = List.of("getCollection", "getCollectionNames", "getSiblingDB", "getName",
            "createCollection", "dropDatabase", "runCommand", "adminCommand", "stats", "version", "getUsers", "aggregate");
    /** Methods of a collection. */
    public static final List<String> COLLECTION_METHODS = List.of("find", "findOne", "aggregate", "insertOne", "insertMany",
            "updateOne", "updateMany", "replaceOne", "deleteOne", "deleteMany", "countDocuments", "estimatedDocumentCount",
            "distinct", "createIndex", "getIndexes", "dropIndex", "drop", "renameCollection", "bulkWrite", "findOneAndUpdate",
            "findOneAndDelete", "findOneAndReplace", "stats");
    /** Methods of a cursor. */
    public static final List<String> CURSOR_METHODS = List.of("sort", "limit", "skip", "pretty", "count", "toArray",
            "forEach", "map", "hasNext", "next", "batchSize", "projection", "explain", "itcount", "size");

    private final ShellSession session;

    /**
     * The session is read again on every getVariables call, so newly defined variables show up
     * without rebuilding this object.
     */
    public ShellProtocol(ShellSession session) {
        this.session = session;
    }

    /** The variables the user defined in the shell (name, JavaScript type). */
    public List<ShellEnvEntry> getVariables() {
        // The environment is used as a raw map; a null environment yields no variables.
        Map env = session.getEnvironment();
        Object globals = env == null ? null : env.get("");
        // Always returns a new mutable list. It is empty when the environment or its entry is
        // missing, and callers may change it without touching the session.
        return globals == null ? new ArrayList<>() : new ArrayList<>((List<ShellEnvEntry>) globals);
    }
}

package t3.sqlnosql;

/**
 * SQL names: quoting and qualifying identifiers.
 */
public final class SqlNames {

    private SqlNames() {
    }

    /** A double-quoted identifier. */
    public static String quote(String name) {
        // Inner quotes are doubled: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** "schema"."table", or "table" when there is no schema. */
    public static String qualify(String schema, String table) {
        // A null or empty schema gives the quoted table alone.
        return schema == null || schema.isEmpty() ? quote(table) : quote(schema) + "." + quote(table);
    }
}

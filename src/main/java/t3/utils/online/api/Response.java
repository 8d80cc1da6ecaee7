package t3.utils.online.api;

import java.util.Map;

/**
 * The server's answer to a request: a map of strings, nested data as JSON text.
 */
public abstract class Response {

    private final Map map;

    /** A response over the server's answer. */
    public Response(Map map) {
        this.map = map;
    }

    /** The version of this response's form. */
    public abstract int getVersion();

    /** The entry of the answer as a string, or null if it is absent. */
    public String getString(String key) {
        // Entries that are not strings come back in their toString form, e.g. the number 42 as
        // "42".
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }
}

package t3.utils.online.api;

import t3.utils.Json;

/**
 * One call of the task-server API; it builds the request of a given version (the client sends
 * the latest one).
 */
public abstract class Operation {

    /** The newest request version this operation knows. */
    public abstract int getLatestVersion();

    /** Builds the request of the given version. */
    public abstract Request createRequest(int version);

    /** The string form of a value sent as a request parameter (JSON text). */
    public static String stateToString(Object state) {
        return Json.serialize(state);
    }

    /** The value of the given type read back from its parameter string form. */
    public static <T> T stateFromString(Class<T> type, String text) {
        // A null text gives null without parsing, which matches an absent parameter, since the
        // client never sends null values.
        return text == null ? null : Json.parse(text, type);
    }
}

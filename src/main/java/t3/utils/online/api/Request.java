package t3.utils.online.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A versioned request to the task server: the path it is posted to and its string parameters.
 */
public abstract class Request {

    /**
     * Insertion order sets the order of the form body. Adding a name again replaces its value and
     * keeps its first position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    /** The path on the server, for example "/runningTasks/execute". */
    public abstract String getPath();

    /** The version of this request's form. */
    public abstract int getVersion();

    /** Builds the typed response from the server's answer. */
    public abstract Response createResponse(Map map);

    /** Adds a parameter sent with the request. */
    protected void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    /** The parameters sent with the request, in the order they were added. */
    public Map<String, String> getParameters() {
        // Returns the live map, not a copy, so changes made through it go into the request.
        return parameters;
    }
}

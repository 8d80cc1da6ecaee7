package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The live objects a component needs when it is rebuilt from saved state (parent composite,
 * callbacks...), given as key/value pairs.
 */
public class StateParameters {

    private final Map<String, Object> values = new HashMap<>();

    /** Parameters from alternating keys and values: "parent", parent, "owner", owner... */
    public StateParameters(Object... keysAndValues) {
        // A trailing key without a value is ignored, a later duplicate key wins, and a key that is
        // not a String throws ClassCastException.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** A copy of other parameters. */
    protected StateParameters(StateParameters other) {
        // The map is copied; the values themselves are shared.
        values.putAll(other.values);
    }

    /** The value of the key, or null. */
    public Object get(String key) {
        return values.get(key);
    }
}

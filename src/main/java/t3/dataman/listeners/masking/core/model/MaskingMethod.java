package t3.dataman.listeners.masking.core.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * A data masking technique with its options: turns a field's value into its masked value.
 */
public abstract class MaskingMethod {

    /** Returned by {@link #mask} when the field is to be removed. */
    public static final Object REMOVE = new Object();

    /** The technique's options, saved with it. */
    protected final Map<String, Object> options = new LinkedHashMap<>();

    /** The technique's id, as registered. */
    public abstract String getId();

    /** The technique's name shown to the user. */
    public abstract String getDescription();

    /** The masked value of the given value, or {@link #REMOVE}. */
    public abstract Object mask(Object value, Random random);

    /** Sees all values of the field before masking them (for techniques that mix them). */
    public void prepare(java.util.List<Object> values, Random random) {
    }

    /** A new technique of the same kind with the same options. */
    public abstract MaskingMethod copy();

    /** Sets an option. */
    public MaskingMethod option(String key, Object value) {
        // Returns this, so calls can be chained.
        options.put(key, value);
        return this;
    }

    /** A number option, or the default. */
    protected double number(String key, double defaultValue) {
        Object v = options.get(key);
        // Any non-number, such as the text "5", gives the default.
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }

    /** The technique's saved form: its id and options. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>(options);
        // Put last, so an option named "id" is overwritten.
        map.put("id", getId());
        return map;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}

package t3.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Plain JSON text to and from maps, lists, strings, numbers and booleans (Gson).
 */
public final class Json {

    /** Whole numbers come back as Integer (or Long when too large), others as Double. */
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(in -> {
                // The number is read as text so it can be tried as a long before falling back to
                // double: "5" gives Integer 5, "3000000000" gives a Long, and "1.5" or "1e3" gives
                // a Double.
                String n = in.nextString();
                try {
                    long l = Long.parseLong(n);
                    return l == (int) l ? (Number) (int) l : (Number) l;
                } catch (NumberFormatException e) {
                    return Double.parseDouble(n);
                }
            }).create();

    private Json() {
    }

    /** Parses JSON text into maps, lists and plain values; null text gives null. */
    public static Object parse(String json) {
        // Null text returns null without reaching Gson.
        return json == null ? null : GSON.fromJson(json, Object.class);
    }

    /** Writes a value (maps, lists, plain values or a plain object) as JSON text. */
    public static String serialize(Object value) {
        // Null values are written as null rather than dropped, because of serializeNulls.
        return GSON.toJson(value);
    }

    /** Reads JSON text into an object of the given class. */
    public static <T> T parse(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}

/*
 * Converts Instant values to and from JSON strings in UTC ISO-8601 form with millisecond
 * precision.
 */
package t3.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

class InstantAdapter implements JsonDeserializer<Instant>, JsonSerializer<Instant> {

    /**
     * Always prints three fractional digits and a literal Z, so 12:00:00.123456Z is written as
     * 12:00:00.123Z and sub-millisecond digits are dropped.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    @Override
    public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Instant.parse accepts the form written by serialize, including the trailing Z. A string
        // it cannot parse raises DateTimeParseException.
        return Instant.parse(json.getAsString());
    }

    @Override
    public JsonElement serialize(Instant src, Type typeOfSrc, JsonSerializationContext context) {
        // Formatting in UTC makes HH the UTC hour, which matches the literal Z in the pattern.
        return new JsonPrimitive(ZonedDateTime.ofInstant(src, ZoneId.of("UTC")).format(dateFormatter));
    }
}

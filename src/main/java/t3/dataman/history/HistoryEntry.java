package t3.dataman.history;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of a history or bookmark list: its text (a script or query), when it was recorded,
 * and for bookmarks a name. Subclasses name the kind of text, which is also its key in the
 * settings file.
 */
public class HistoryEntry {
    private final String text;
    /**
     * Not final, so stores can stamp entries loaded without one.
     */
    private Instant timestamp;
    private String name;

    /** An entry with the text, recorded at the timestamp (may be null). */
    public HistoryEntry(String text, Instant timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }

    /** The kind of text; the key of the text in the settings file. */
    public String getType() {
        return "text";
    }

    /** The key of the timestamp in the settings file. */
    public String getTimestampKey() {
        return "timestamp";
    }

    /** The key of the name in the settings file. */
    public String getNameKey() {
        return "name";
    }

    /** The script or query. */
    public String getText() {
        return text;
    }

    /** When the entry was recorded, or null. */
    public Instant getTimestamp() {
        return timestamp;
    }

    /** Sets when the entry was recorded. */
    public void setTimestamp(Instant timestamp) {
        this.timestamp = timestamp;
    }

    /** The bookmark name, or null. */
    public String getName() {
        return name;
    }

    /** Sets the bookmark name. */
    public void setName(String name) {
        this.name = name;
    }

    /** The entry as written to the settings file. */
    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The text goes under getType(), so a subclass's type decides its key in the file.
        map.put(getType(), text);
        // A null timestamp or name is left out of the map rather than written as null.
        if (timestamp != null) {
            // Stored as epoch milliseconds, read back as a Long; anything below a millisecond is
            // dropped.
            map.put(getTimestampKey(), timestamp.toEpochMilli());
        }
        if (name != null) {
            map.put(getNameKey(), name);
        }
        return map;
    }

    @Override
    public String toString() {
        return text;
    }
}

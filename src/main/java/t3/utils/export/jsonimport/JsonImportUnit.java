package t3.utils.export.jsonimport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One file of a JSON import task: the JSON file and the collection it goes into.
 */
public class JsonImportUnit {

    private final String file;
    private final ImportTarget target;

    /** A unit importing the file into the target. */
    public JsonImportUnit(String file, ImportTarget target) {
        this.file = file;
        this.target = target;
    }

    /** A unit read from its saved map. */
    public JsonImportUnit(Map<String, Object> map) {
        // Reads the keys toMap writes. connectionId must be a UUID string, otherwise
        // UUID.fromString throws.
        this((String) map.get("file"), new ImportTarget(UUID.fromString((String) map.get("connectionId")),
                (String) map.get("database"), (String) map.get("collection")));
    }

    /** The JSON file. */
    public String getFile() {
        return file;
    }

    /** The target collection. */
    public ImportTarget getTarget() {
        return target;
    }

    /** One line: file → database.collection. */
    public String getDescription() {
        return file + " \u2192 " + target.getDatabase() + "." + target.getCollection();
    }

    /** The unit's saved form. */
    public Map<String, Object> toMap() {
        // A LinkedHashMap keeps the keys in the order they are put, file first.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("file", file);
        map.put("connectionId", target.getConnectionId().toString());
        map.put("database", target.getDatabase());
        map.put("collection", target.getCollection());
        return map;
    }
}

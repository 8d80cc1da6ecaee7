package app.tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import t3.utils.export.jsonimport.JsonImportUnit;

/**
 * Creates saved objects (tasks and their units) from their maps by the type name written with
 * them.
 */
public final class TypeRegistry {

    /**
     * Keys are the "type" names written into saved files. Renaming a key stops files saved under
     * the old name from loading.
     */
    private static final Map<String, Function<Map<String, Object>, Object>> TYPES = new HashMap<>();

    static {
        TYPES.put("ExportTask", ExportTask::new);
        TYPES.put("JSONImportTask", JsonImportTask::new);
        TYPES.put("DataMaskingTask", DataMaskingTask::new);
        TYPES.put("JSONImportUnit", JsonImportUnit::new);
    }

    private TypeRegistry() {
    }

    /** The object of the named type built from its map; an unknown type is an error. */
    public static Object create(String type, Map<String, Object> map) {
        Function<Map<String, Object>, Object> factory = TYPES.get(type);
        // A null type also lands here, because HashMap.get(null) finds no factory. Exceptions from
        // a factory itself propagate to the caller.
        if (factory == null) {
            throw new IllegalArgumentException("Unknown type " + type);
        }
        return factory.apply(map);
    }
}

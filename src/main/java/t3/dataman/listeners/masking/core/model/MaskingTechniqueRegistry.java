package t3.dataman.listeners.masking.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data masking techniques by id.
 */
public class MaskingTechniqueRegistry {

    private final Map<String, MaskingMethod> techniques = new LinkedHashMap<>();

    /** Registers a technique under its id. */
    public void register(MaskingMethod technique, String id) {
        // A second registration under the same id replaces the first.
        techniques.put(id, technique);
    }

    /** A new technique read from its saved form (its id and options). */
    public MaskingMethod create(Map<String, Object> map) {
        // An unknown id throws instead of falling back to another technique.
        MaskingMethod registered = techniques.get(map.get("id"));
        if (registered == null) {
            throw new IllegalArgumentException("Unknown masking technique " + map.get("id"));
        }
        // The registered instance is only copied, so the options below never change it.
        MaskingMethod m = registered.copy();
        map.forEach((k, v) -> {
            // "id" names the technique and is not an option.
            if (!"id".equals(k)) {
                m.option(k, v);
            }
        });
        return m;
    }
}

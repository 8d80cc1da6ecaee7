package t3.dataman.listeners.masking.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;

import app.tasks.DataMaskingHelper;
import t3.dataman.listeners.masking.core.model.techniques.KeepOriginalTechnique;
import t3.dataman.listeners.masking.core.target.MaskingLocation;
import t3.utils.connman.Connection;

/**
 * One collection of a data masking job: the source, the target and the technique of each masked
 * field (by dotted path). Masking in place (source = target) leaves "_id" as it is.
 */
public class MaskingUnit {

    private final MaskingLocation source;
    private final MaskingLocation target;
    /**
     * Insertion order is the order the rules run, which matters where paths overlap: once a parent
     * is redacted, its children are no longer found.
     */
    private final Map<String, MaskingMethod> rules;
    private MaskingUnitStats stats;

    /** A unit masking the fields of the rules from the source into the target. */
    public MaskingUnit(MaskingLocation source, MaskingLocation target, Map<String, MaskingMethod> rules) {
        this.source = source;
        this.target = target;
        this.rules = new LinkedHashMap<>(rules);
    }

    /** The collection read. */
    public MaskingLocation getSource() {
        return source;
    }

    /** The collection written. */
    public MaskingLocation getTarget() {
        return target;
    }

    /** The technique of each masked field, by dotted path. */
    public Map<String, MaskingMethod> getRules() {
        return rules;
    }

    /** True when the unit overwrites its source. */
    public boolean isInPlace() {
        // Same connection, database and collection.
        return source.equals(target);
    }

    /** The figures of the last run, null before it. */
    public MaskingUnitStats getStats() {
        return stats;
    }

    /**
     * Reads up to limit documents (0: all) of the source, masks them and writes them into the
     * target (replacing documents of the same _id).
     */
    public void run(Connection from, Connection to, int limit, Random random) {
        MongoCollection<Document> in = from.getMongoDatabase(source.getDatabase()).getCollection(source.getCollection());
        // Every document read, up to the limit (0: all), is held in memory until the write.
        List<Document> docs = in.find().limit(limit).into(new ArrayList<>());
        List<MaskingMethod> used = new ArrayList<>();
        // An array, so the lambdas can increment it.
        int[] count = { 0 };
        rules.forEach((path, method) -> {
            // The write replaces by _id. A masked _id would leave the original in place and upsert
            // a new document next to it.
            if (isInPlace() && path.equals("_id")) {
                return;
            }
            // "a.b" gives ["a", "b"].
            String[] p = path.split("\\.");
            List<Object> values = new ArrayList<>();
            // Two passes: first every value is collected so that prepare (e.g. a shuffle) sees
            // them all, then the values are masked in the same visiting order.
            docs.forEach(d -> walk(d, p, 0, values::add));
            method.prepare(values, random);
            docs.forEach(d -> walk(d, p, 0, null, method, random, count));
            used.add(method);
        });
        // The driver rejects an empty bulk write.
        if (!docs.isEmpty()) {
            // Upsert: documents missing from the target are inserted, and those with the same _id
            // are replaced.
            to.getMongoDatabase(target.getDatabase()).getCollection(target.getCollection()).bulkWrite(docs.stream()
                    .map(d -> new ReplaceOneModel<>(Filters.eq("_id", d.get("_id")), d, new ReplaceOptions().upsert(true)))
                    .collect(Collectors.toList()));
        }
        // The most frequent technique id among the rules run. With no result, the first technique
        // run is used, or Keep original when no rule ran.
        MaskingMethod common = DataMaskingHelper.mostCommonElement(used.stream().map(MaskingMethod::getId).collect(Collectors.toList()))
                .flatMap(id -> used.stream().filter(m -> m.getId().equals(id)).findFirst())
                .orElse(used.isEmpty() ? new KeepOriginalTechnique() : used.get(0));
        // count is the number of values masked, removals included. docs.size() is the number of
        // documents read, and all of them are written.
        stats = new MaskingUnitStats(count[0], common, docs.size());
    }

    /**
     * The collecting form: no technique, no count.
     */
    private static void walk(Object node, String[] path, int i, Consumer<Object> collect) {
        walk(node, path, i, collect, null, null, null);
    }

    /** Visits the values at the path (through arrays), collecting them or masking them. */
    private static void walk(Object node, String[] path, int i, Consumer<Object> collect, MaskingMethod method,
            Random random, int[] count) {
        // List elements are visited at the same path index, so "a.b" reaches b in every element of
        // an array a.
        if (node instanceof List) {
            ((List<?>) node).forEach(e -> walk(e, path, i, collect, method, random, count));
        } else if (node instanceof Document && ((Document) node).containsKey(path[i])) {
            Document d = (Document) node;
            if (i < path.length - 1) {
                walk(d.get(path[i]), path, i + 1, collect, method, random, count);
            } else if (collect != null) {
                collect.accept(d.get(path[i]));
            } else {
                Object masked = method.mask(d.get(path[i]), random);
                if (masked == MaskingMethod.REMOVE) {
                    d.remove(path[i]);
                } else {
                    d.put(path[i], masked);
                }
                // A removal counts as a masked value too.
                count[0]++;
            }
        }
    }

    /** The unit's saved form. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("source", source.toMap());
        map.put("target", target.toMap());
        Map<String, Object> r = new LinkedHashMap<>();
        rules.forEach((path, m) -> r.put(path, m.toMap()));
        map.put("rules", r);
        return map;
    }

    /** The unit read from its saved form, techniques built through the registry. */
    @SuppressWarnings("unchecked")
    public static MaskingUnit fromMap(Map<String, Object> map, MaskingTechniqueRegistry registry) {
        Map<String, MaskingMethod> r = new LinkedHashMap<>();
        ((Map<String, Map<String, Object>>) map.get("rules")).forEach((path, m) -> r.put(path, registry.create(m)));
        return new MaskingUnit(MaskingLocation.fromMap((Map<String, Object>) map.get("source")),
                MaskingLocation.fromMap((Map<String, Object>) map.get("target")), r);
    }
}

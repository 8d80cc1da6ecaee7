/*
 * Infers a field tree for a MongoDB collection from up to a given number of its documents, on a
 * new thread started by run. infer groups the sampled values by key, gives each key the type
 * counted most often, and recurses into keys whose chosen type is an object, adding fields to the
 * root as it goes. Each key with more than one type adds a warning. run then hands the root and
 * the warnings to the callback, unless the window part it was built for has been disposed.
 */
package t3.dataman.listeners.schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;
import t3.utils.sqlexport.source.ArraySourceType;
import t3.utils.sqlexport.source.ObjectSourceType;
import t3.utils.sqlexport.source.PrimitiveSourceType;
import t3.utils.sqlexport.source.SourceField;
import t3.utils.sqlexport.source.SourceType;

/**
 * Infers the schema of a collection from a sample of its documents, on a background thread: the
 * callback gets the root field (its fields, nested) and warnings (fields of mixed types take the
 * type seen most).
 */
public class SchemaInferenceRunner {

    private final Composite parent;

    /** A runner for the given part of the window. */
    public SchemaInferenceRunner(Composite parent) {
        this.parent = parent;
    }

    /** Samples up to limit documents of the collection and calls back with the inferred schema. */
    public void run(Connection connection, String dbName, String collectionName, int limit, BiConsumer<SourceField, List> callback) {
        // The callback is called directly on this background thread, not on the SWT display
        // thread, so a callback that touches widgets must switch threads itself.
        new Thread(() -> {
            List<String> warnings = new ArrayList<>();
            SourceField root = new SourceField(collectionName, ObjectSourceType.instance());
            try {
                List<Object> docs = new ArrayList<>(connection.getMongoDatabase(dbName).getCollection(collectionName)
                        .find().limit(limit).into(new ArrayList<>()));
                infer(root, "", docs, warnings);
            } catch (RuntimeException e) {
                Logger.error(e, "Schema inference of {}.{} failed", dbName, collectionName);
                warnings.add("Schema inference failed: " + e.getMessage());
            }
            // A null parent skips the disposal check, so the callback always runs.
            if (parent == null || !parent.isDisposed()) {
                callback.accept(root, warnings);
            }
        }, "Schema inference").start();
    }

    /** Adds to the object field one field per key of the documents, typed by the values seen most. */
    private static void infer(SourceField object, String path, List<Object> docs, List<String> warnings) {
        // A LinkedHashMap keeps keys in the order they are first seen. A document that lacks a key
        // adds nothing for it, so absence is not counted as null.
        Map<String, List<Object>> values = new LinkedHashMap<>();
        // Only Document values are read for keys. A plain Map is typed as an object by typeOf, but
        // its keys are not collected here.
        docs.stream().filter(d -> d instanceof Document).forEach(d -> ((Document) d)
                .forEach((k, v) -> values.computeIfAbsent(k, x -> new ArrayList<>()).add(v)));
        values.forEach((key, vs) -> {
            Map<SourceType, Integer> counts = new LinkedHashMap<>();
            vs.forEach(v -> counts.merge(typeOf(v), 1, Integer::sum));
            // get() cannot fail, because each key has at least one value. On a tie, max keeps the
            // type counted first. Example: values "a", 1, 2 count STRING 1 and INT32 2, so INT32
            // is chosen and a warning is added.
            SourceType type = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
            if (counts.size() > 1) {
                warnings.add("Field " + path + key + " has mixed types " + counts.keySet() + "; " + type.getName() + " is used");
            }
            SourceField field = new SourceField(key, type);
            object.getFields().add(field);
            if (type == ObjectSourceType.instance()) {
                // All values of the key are passed down, including those of other types, and the
                // filter above keeps only the Documents. The path grows as "a." then "a.b." for
                // the warning text.
                infer(field, path + key + ".", vs, warnings);
            }
        });
    }

    /**
     * Document is tested before the other types; any type not listed here, including unrecognised
     * BSON values, is typed as a string.
     */
    private static SourceType typeOf(Object v) {
        if (v == null) {
            return PrimitiveSourceType.NULL;
        }
        if (v instanceof Document || v instanceof Map) {
            return ObjectSourceType.instance();
        }
        if (v instanceof List) {
            return ArraySourceType.instance();
        }
        if (v instanceof String) {
            return PrimitiveSourceType.STRING;
        }
        if (v instanceof Integer) {
            return PrimitiveSourceType.INT32;
        }
        if (v instanceof Long) {
            return PrimitiveSourceType.INT64;
        }
        if (v instanceof Double) {
            return PrimitiveSourceType.DOUBLE;
        }
        if (v instanceof Boolean) {
            return PrimitiveSourceType.BOOLEAN;
        }
        if (v instanceof Date) {
            return PrimitiveSourceType.DATE;
        }
        if (v instanceof ObjectId) {
            return PrimitiveSourceType.OBJECT_ID;
        }
        if (v instanceof Decimal128) {
            return PrimitiveSourceType.DECIMAL128;
        }
        if (v instanceof Binary) {
            return PrimitiveSourceType.BINARY;
        }
        if (v instanceof BsonTimestamp) {
            return PrimitiveSourceType.TIMESTAMP;
        }
        return PrimitiveSourceType.STRING;
    }
}

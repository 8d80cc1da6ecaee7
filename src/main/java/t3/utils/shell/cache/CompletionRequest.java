package t3.utils.shell.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.ShellEnvEntry;

/**
 * Where content assist and the Visual Query Builder get database, collection and field names
 * from. Field names come from sample documents: {@link #collectFieldValues} groups their fields
 * by parent path ("" for top-level fields, "address" for the fields of an address document).
 */
public abstract class CompletionRequest {

    /** The shell expression that selects the database, e.g. db.getSiblingDB("name"). */
    protected abstract String databaseExpression(String database);

    /** The database names (ShellEnvEntry of type database-name). */
    public abstract List getDatabaseNames();

    /** The collection names of the database. */
    public abstract List getCollectionNames(String database);

    /** The collection names of the database the shell expression gives. */
    public abstract List getCollectionNamesByExpression(String expression);

    /** The fields of sample documents of database.collection, grouped by parent path. */
    public abstract Map getSampleDocumentsInDb(String database, String collection);

    /** The same for a database given as a shell expression. */
    public abstract Map getSampleDocumentsInCollection(String databaseExpression, String collection);

    /** The same for a collection given as a shell expression. */
    public abstract Map getSampleDocumentsByExpression(String expression);

    /** The collection names of the database, for the Visual Query Builder. */
    public List<ShellEnvEntry> listCollections(String database) {
        // Unchecked: the raw list from getCollectionNames is taken to hold ShellEnvEntry items.
        return getCollectionNames(database);
    }

    /** The fields of the collection's sample documents by parent path, or null when unknown. */
    public Map<String, List<ShellEnvEntry>> findFields(String database, String collection) {
        // A null database or collection, or a blank collection name, gives null, not an empty map.
        if (database == null || collection == null || collection.isBlank()) {
            return null;
        }
        // Only the collection name is trimmed. The database name is passed as given.
        return getSampleDocumentsInDb(database, collection.trim());
    }

    /**
     * Groups the fields of the documents by parent path, each field once (first value seen, its
     * type the value's class simple name), in the order they first appear.
     */
    protected Map<String, List<ShellEnvEntry>> collectFieldValues(List<Document> samples) {
        // For each path, a field name maps to its entry. LinkedHashMap keeps first-appearance
        // order for both paths and fields.
        Map<String, Map<String, ShellEnvEntry>> byPath = new LinkedHashMap<>();
        for (Document sample : samples) {
            collect("", sample, byPath);
        }
        Map<String, List<ShellEnvEntry>> result = new LinkedHashMap<>();
        byPath.forEach((path, fields) -> result.put(path, new ArrayList<>(fields.values())));
        return result;
    }

    private void collect(String path, Document doc, Map<String, Map<String, ShellEnvEntry>> byPath) {
        // Every visited document gets its path, even with no fields, so an empty sub-document
        // shows as an empty list.
        Map<String, ShellEnvEntry> fields = byPath.computeIfAbsent(path, p -> new LinkedHashMap<>());
        for (Map.Entry<String, Object> e : doc.entrySet()) {
            Object value = e.getValue();
            // A null value gets type "null", and String.valueOf gives the text "null" too.
            String type = value == null ? "null" : value.getClass().getSimpleName();
            // putIfAbsent keeps the first sample's entry. A later sample with another type for the
            // same field does not change it.
            fields.putIfAbsent(e.getKey(), new ShellEnvEntry(e.getKey(), type, String.valueOf(value)));
            // Only Document values are descended, not lists of documents. For example, city inside
            // address is grouped under "address", and anything under address.geo is grouped under
            // "address.geo".
            if (value instanceof Document) {
                collect(path.isEmpty() ? e.getKey() : path + "." + e.getKey(), (Document) value, byPath);
            }
        }
    }
}

package t3.dataman.indexes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.SWT;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import t3.utils.connman.Connection;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;

/**
 * The indexes of a collection (loaded through the driver) and the definition of a new index:
 * its keys and its sparse, partial and TTL (expire after seconds) options.
 */
class IndexManager
{
    private final MongoCollection<Document> collection;
    /**
     * Insertion order follows the server's listing. The panel shows this order, and deleteIndex
     * picks neighbours by it.
     */
    private final Map<String, Document> indexes = new LinkedHashMap<>();
    private final List<FieldNode> keys = new ArrayList<>();
    private boolean sparse;
    private Long expireAfter;
    private Document partialFilter;
    /**
     * Set by deleteIndex and read by the panel's next refresh. It is never cleared, so it keeps
     * the last delete's choice.
     */
    private String selectAfterDelete;

    IndexManager(Connection connection, String database, String collection)
    {
        this.collection = connection.getMongoDatabase(database).getCollection(collection);
    }

    /** Reads all indexes of the collection again. */
    void load()
    {
        indexes.clear();
        for (Document d : collection.listIndexes()) {
            indexes.put(d.getString("name"), d);
        }
    }

    /** Reads the named indexes again; one that is gone is dropped from the list. */
    void refreshIndexes(String[] names)
    {
        // One listing serves all names. A name not yet in indexes is appended at the end of the
        // map.
        Map<String, Document> now = new LinkedHashMap<>();
        for (Document d : collection.listIndexes()) {
            now.put(d.getString("name"), d);
        }
        for (String n : names) {
            if (now.containsKey(n)) {
                indexes.put(n, now.get(n));
            }
            else {
                indexes.remove(n);
            }
        }
    }

    Map<String, Document> getIndexes()
    {
        return indexes;
    }

    /** The keys of an index as fields named by key, under a parent named by the index. */
    List<FieldNode> getKeys(String indexName)
    {
        List<FieldNode> list = new ArrayList<>();
        Document index = indexes.get(indexName);
        if (index == null) {
            return list;
        }
        // The key nodes hang under a parent named after the index, so deleteIndex can recover the
        // index name from a key row.
        t3.utils.document.Field parent = new t3.utils.document.Field(indexName, FieldType.DOCUMENT);
        for (Map.Entry<String, Object> e : ((Document) index.get("key")).entrySet()) {
            FieldNode k = new FieldNode(e.getKey(), FieldType.of(e.getValue()), e.getValue());
            parent.addChild(k);
            list.add(k);
        }
        return list;
    }

    /**
     * Drops the index a key belongs to; direction (SWT.UP or SWT.DOWN) tells which neighbour in
     * the list is selected next (see {@link #getSelectAfterDelete()}).
     */
    void deleteIndex(FieldNode key, int direction)
    {
        // The key must come from getKeys, since only those nodes have the index as their parent.
        String name = key.getParent().getName();
        List<String> names = new ArrayList<>(indexes.keySet());
        int i = names.indexOf(name);
        // The index is dropped on the server before local state changes, so a failing drop leaves
        // indexes untouched.
        collection.dropIndex(name);
        indexes.remove(name);
        names.remove(name);
        // i is the position before removal. With [a,b,c], deleting b gives i=1: UP picks index 0
        // (a) and DOWN picks index 1 of [a,c] (c). UP on the first index gives -1, which is
        // clamped to 0.
        int next = direction == SWT.UP ? i - 1 : i;
        selectAfterDelete = names.isEmpty() ? null : names.get(Math.max(0, Math.min(next, names.size() - 1)));
    }

    /** The index to select after the last delete, or null. */
    String getSelectAfterDelete()
    {
        return selectAfterDelete;
    }

    // The definition of a new index ------------------------------------------------------------

    List<FieldNode> getDefinition()
    {
        return keys;
    }

    /** Adds a field to the definition: ascending, or "text" for a text index. */
    void addField(FieldNode field)
    {
        if (field.getFieldType() == FieldType.ALL_TEXT_FIELDS) {
            // A "text" key on "$**" covers every string field.
            keys.add(new FieldNode("$**", FieldType.STRING, "text"));
        }
        else if (!hasIndex(field.getName())) {
            // Ascending key. A field already in the definition is not added twice.
            keys.add(new FieldNode(field.getName(), FieldType.INT32, 1));
        }
    }

    /** Whether the definition has a key on the field. */
    boolean hasIndex(String fieldName)
    {
        return keys.stream().anyMatch(k -> k.getName().equals(fieldName));
    }

    /** Removes the field's key from the definition. */
    void removeIndex(String fieldName)
    {
        keys.removeIf(k -> k.getName().equals(fieldName));
    }

    void setSparse(boolean sparse)
    {
        this.sparse = sparse;
    }

    /** The TTL in seconds, or null for none. */
    void setExpireAfter(Long seconds)
    {
        this.expireAfter = seconds;
    }

    Long getExpireAfter()
    {
        return expireAfter;
    }

    boolean isSparse()
    {
        return sparse;
    }

    /** The partial filter expression, or null for none. */
    void setPartialFilter(Document filter)
    {
        this.partialFilter = filter;
    }

    /** Creates the defined index on the collection and reads the indexes again. */
    String createIndex(String name)
    {
        if (keys.isEmpty()) {
            throw new IllegalStateException("The index has no fields");
        }
        Document spec = new Document();
        // The keys keep the order the fields were added in, and that order is the key order of a
        // compound index.
        keys.forEach(k -> spec.append(k.getName(), k.getValue()));
        IndexOptions options = new IndexOptions().sparse(sparse);
        // With an empty name, the server's default name is used.
        if (name != null && !name.isEmpty()) {
            options.name(name);
        }
        if (expireAfter != null) {
            options.expireAfter(expireAfter, TimeUnit.SECONDS);
        }
        if (partialFilter != null) {
            options.partialFilterExpression(partialFilter);
        }
        String created = collection.createIndex(spec, options);
        // Reloaded so that the new index shows in the list. The returned name is the one the
        // driver reports.
        load();
        return created;
    }

    /** The top-level field names of a sample of the collection's documents. */
    List<String> sampleFieldNames()
    {
        List<String> names = new ArrayList<>();
        // Only the first 100 documents are read, so fields that appear only later are not offered.
        // Names keep the order they were first seen in.
        for (Document d : collection.find().limit(100)) {
            d.keySet().stream().filter(k -> !names.contains(k)).forEach(names::add);
        }
        return names;
    }
}

package t3.utils.sqlexport.source;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.FieldNode;
import t3.utils.document.Field;

/**
 * The type of a collection's documents: its top-level fields; "_id" is the primary key field.
 */
public class SchemaSourceType implements SourceType {

    private final List<SourceField> fields = new ArrayList<>();

    /** The schema of an object type whose fields are not known (they are read back later). */
    public SchemaSourceType(ObjectSourceType type) {
    }

    /** The schema with the given top-level fields. */
    public SchemaSourceType(List<SourceField> fields) {
        // The given list is copied; getFields returns the held list itself.
        this.fields.addAll(fields);
    }

    /** The schema of sampled documents: every field seen, with the type of its values. */
    public static SchemaSourceType sample(List<? extends Field> documents) {
        List<SourceField> fields = new ArrayList<>();
        for (Field doc : documents) {
            for (FieldNode value : doc.getChildren()) {
                // Every field seen in any document is merged in; no documents give no fields.
                SourceField.merge(null, fields, value);
            }
        }
        return new SchemaSourceType(fields);
    }

    public List<SourceField> getFields() {
        return fields;
    }

    /** The "_id" field, or null. */
    public SourceField getPrimaryKeyField() {
        // First "_id" field; null if none.
        return fields.stream().filter(f -> f.getName().equals("_id")).findFirst().orElse(null);
    }

    @Override
    public String getName() {
        // Same name as ObjectSourceType.
        return "OBJECT";
    }
}

package t3.utils.sqlexport.source;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.document.FieldType;
import t3.utils.mongo.DocumentConverter;

/**
 * A field of a MongoDB schema: name, type and, for objects, its fields.
 */
public class SourceField {

    /**
     * Names are matched exactly and case-sensitively when samples are merged.
     */
    private final String name;
    private final SourceType fieldType;
    /**
     * For an object field, its fields; for an array field, the one virtual field "value" that
     * describes its elements.
     */
    private final List<SourceField> fields = new ArrayList<>();

    private SourceField parent;
    private boolean virtual;

    /** A field of the given name and type. */
    public SourceField(String name, SourceType fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    /** A field below a parent field (null at the top). */
    public SourceField(SourceField parent, String name, SourceType fieldType) {
        this(parent, name, fieldType, false);
    }

    /** A field below a parent field; a virtual field is not in the documents (an array's elements). */
    public SourceField(SourceField parent, String name, SourceType fieldType, boolean virtual) {
        this(name, fieldType);
        this.parent = parent;
        this.virtual = virtual;
    }

    public SourceField getParent() {
        return parent;
    }

    /** Same as getFieldType. */
    public SourceType getType() {
        return fieldType;
    }

    public boolean isVirtual() {
        return virtual;
    }

    /**
     * The type of a value; with deep, a new field of that type gets the value's fields (an
     * object's fields, or an array's elements as the virtual field "value") through merge.
     */
    public static SourceType typeOf(FieldNode value, boolean deep) {
        FieldType t = value.getFieldType();
        if (t == FieldType.DOCUMENT || t == FieldType.OBJECT) {
            return ObjectSourceType.instance();
        }
        if (t == FieldType.ARRAY) {
            return ArraySourceType.instance();
        }
        // DECIMAL128 has no primitive of the same name, so it is mapped here before the name match
        // below.
        if (t == FieldType.DECIMAL128) {
            return PrimitiveSourceType.DECIMAL;
        }
        // Other BSON types map to the primitive with the same enum name; a type with no such
        // primitive becomes ANY.
        for (PrimitiveSourceType p : PrimitiveSourceType.values()) {
            if (p.name().equals(t.name())) {
                return p;
            }
        }
        return PrimitiveSourceType.ANY;
    }

    /** Adds a sampled value to the fields: a new field, or the types merged (ANY when they differ). */
    public static void merge(SourceField parent, List<SourceField> fields, FieldNode value) {
        // Null and undefined tell nothing about the type, so they neither add a field nor turn an
        // existing one into ANY.
        if (value.getFieldType() == FieldType.NULL || value.getFieldType() == FieldType.UNDEFINED) {
            return;
        }
        SourceType type = typeOf(value, true);
        SourceField field = fields.stream().filter(f -> f.name.equals(value.getName())).findFirst().orElse(null);
        if (field == null) {
            field = new SourceField(parent, value.getName(), type);
            fields.add(field);
        } else if (field.fieldType != type) {
            fields.set(fields.indexOf(field), new SourceField(parent, value.getName(), PrimitiveSourceType.ANY));
            return;
        }
        // An object's children are merged into the field's own list, recursively.
        if (value instanceof Field && type == ObjectSourceType.instance()) {
            for (FieldNode child : ((Field) value).getChildren()) {
                merge(field, field.fields, child);
            }
        } else if (value instanceof Field) {
            // Each element is renamed "value", so all elements of all sampled arrays merge into
            // one field; elements of different types give ANY.
            for (FieldNode element : ((Field) value).getChildren()) {
                FieldNode named = DocumentConverter.toField("value", element.getValue());
                // A final copy of field, for the lambda below.
                SourceField f = field;
                merge(f, f.fields, named);
                // Merge makes "value" as an ordinary field; it is swapped for a virtual copy. An
                // already virtual one is kept, so later elements merge into it.
                f.fields.replaceAll(e -> e.name.equals("value") && !e.virtual
                    ? copyAsVirtual(f, e) : e);
            }
        }
    }

    /**
     * The copy takes over the subfields in a new list of its own.
     */
    private static SourceField copyAsVirtual(SourceField parent, SourceField f) {
        SourceField copy = new SourceField(parent, f.name, f.fieldType, true);
        copy.fields.addAll(f.fields);
        return copy;
    }

    /** The field's name. */
    public String getName() {
        return name;
    }

    /** The field's type. */
    public SourceType getFieldType() {
        return fieldType;
    }

    /** The fields of an object field (a live list). */
    public List<SourceField> getFields() {
        return fields;
    }
}

package t3.utils.sqlexport.source;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a MongoDB schema: name, type and, for objects, its fields.
 */
public class SourceField {

    private final String name;
    private final SourceType fieldType;
    private final List<SourceField> fields = new ArrayList<>();

    /** A field of the given name and type. */
    public SourceField(String name, SourceType fieldType) {
        this.name = name;
        this.fieldType = fieldType;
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

package t3.utils.sqlexport.source;

import t3.utils.document.FieldType;

/**
 * The type of a field of a MongoDB schema: a BSON type, an object or an array.
 */
public interface SourceType {

    /** The type's name. */
    String getName();

    /** The MongoDB type of the field's values (OBJECT for objects, ARRAY for arrays). */
    default FieldType getFieldType() {
        // A type maps to the FieldType of the same name; ARRAY and the primitives take the default
        // branch.
        switch (getName()) {
            case "OBJECT":
                return FieldType.OBJECT;
            case "DECIMAL":
                return FieldType.DECIMAL128;
            // These have no column form of their own and are exported as strings.
            case "ANY":
            case "DB_POINTER":
            case "JAVASCRIPT_WITH_SCOPE":
                return FieldType.STRING;
            default:
                // A name with no FieldType constant throws IllegalArgumentException.
                return FieldType.valueOf(getName());
        }
    }
}

package t3.utils.sqlexport.mongomappings;

/** The kinds of field mapping, as saved. */
public enum MongoMappingType {
    /**
     * toMap saves these names as "type", so renaming one changes saved data.
     */
    SCHEMA,
    PRIMITIVE,
    OBJECT,
    ARRAY_ELEMENTS_TO_ROWS,
    ARRAY_ELEMENTS_TO_COLUMNS
}

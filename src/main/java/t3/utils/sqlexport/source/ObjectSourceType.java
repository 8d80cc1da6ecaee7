package t3.utils.sqlexport.source;

/**
 * The type of an embedded document field.
 */
public final class ObjectSourceType implements SourceType {

    private static final ObjectSourceType INSTANCE = new ObjectSourceType();

    private ObjectSourceType() {
    }

    /** The single object type. */
    public static ObjectSourceType instance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        // SchemaSourceType has the same name, so the name alone does not tell them apart.
        return "OBJECT";
    }
}

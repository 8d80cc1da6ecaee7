package t3.utils.sqlexport.source;

/**
 * The type of an array field.
 */
public final class ArraySourceType implements SourceType {

    /**
     * One shared instance (the constructor is private), so types compare with ==.
     */
    private static final ArraySourceType INSTANCE = new ArraySourceType();

    private ArraySourceType() {
    }

    /** The single array type. */
    public static ArraySourceType instance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "ARRAY";
    }
}

package t3.utils.sqlexport.source;

/**
 * The type of a field of a MongoDB schema: a BSON type, an object or an array.
 */
public interface SourceType {

    /** The type's name. */
    String getName();
}

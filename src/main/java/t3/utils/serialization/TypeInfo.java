package t3.utils.serialization;

/**
 * Names the type of a saved object, so it can be created again from its map.
 */
public interface TypeInfo {

    /** The type name written with the object. */
    String getType();
}

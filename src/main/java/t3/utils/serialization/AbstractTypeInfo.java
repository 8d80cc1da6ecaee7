package t3.utils.serialization;

/**
 * Base of the type infos of saved objects.
 */
public abstract class AbstractTypeInfo implements TypeInfo {

    @Override
    public String toString() {
        // Printing a type info gives just its type name.
        return getType();
    }
}

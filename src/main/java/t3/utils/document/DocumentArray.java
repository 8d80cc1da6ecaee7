package t3.utils.document;

/**
 * An array field; its elements are children named by their index.
 */
public class DocumentArray extends Field
{
    /** An empty array field. */
    public DocumentArray(String name)
    {
        super(name, FieldType.ARRAY);
    }

    /** Renames the array field. */
    public void setFieldName(String name)
    {
        // Renames the array only. Its elements keep their index names.
        setName(name);
    }
}

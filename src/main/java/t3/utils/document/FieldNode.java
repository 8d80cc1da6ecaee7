package t3.utils.document;

/**
 * A named, typed field of a document (key, type and value) inside a tree of fields; containers
 * (embedded documents and arrays) are {@link Field}s, the root of a tree is a {@link DocumentTree}.
 */
public class FieldNode
{
    private String name;
    private FieldType fieldType;
    private Object value;
    /**
     * Kept in step with the children lists by Field.addChild and Field.removeChild.
     */
    Field parent;

    /** A field with no value. */
    public FieldNode(String name, FieldType fieldType)
    {
        this(name, fieldType, null);
    }

    /** A field with name, type and value. */
    public FieldNode(String name, FieldType fieldType, Object value)
    {
        this.name = name;
        this.fieldType = fieldType;
        this.value = value;
    }

    /** The field name (the title for a root document). */
    public String getName()
    {
        return name;
    }

    /** Renames the field (sets the title of a root document). */
    public void setName(String name)
    {
        this.name = name;
    }

    /** The dotted path of the field from its root document, e.g. "address.city" or "tags.0". */
    public String getKey()
    {
        // A root, or a detached field, gives only its own name.
        if (parent == null) {
            return name;
        }
        // The root's title is skipped: a field under the root gives "address", one level down
        // gives "address.city".
        return parent.parent == null ? name : parent.getKey() + "." + name;
    }

    /** The field type. */
    public FieldType getFieldType()
    {
        return fieldType;
    }

    /** The value as a driver value (a container builds its Document or List). */
    public Object getValue()
    {
        // Field overrides this to build its value from its children.
        return value;
    }

    /** Sets the value (the type stays). */
    public void setValue(Object value)
    {
        this.value = value;
    }

    /** The container holding this field, or null for a root. */
    public Field getParent()
    {
        return parent;
    }

    /** The topmost field of the tree (the document this field belongs to). */
    public FieldNode getRoot()
    {
        // Follows parent links upward. A detached node is its own root.
        FieldNode d = this;
        while (d.parent != null) {
            d = d.parent;
        }
        return d;
    }

    @Override
    public String toString()
    {
        // Uses getValue, so a container prints the Document or List it builds.
        return name + ": " + getValue();
    }
}

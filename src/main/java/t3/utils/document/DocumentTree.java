package t3.utils.document;

import java.util.List;

/**
 * A document: the root of a field tree, with a title shown for it in result views.
 */
public class DocumentTree extends Field
{
    /** An empty document with an empty title. */
    public DocumentTree()
    {
        // The root's name holds its title, not a field key. getKey leaves it out for the fields
        // below.
        super("", FieldType.DOCUMENT);
    }

    /** Sets the title shown for the document. */
    public void setTitle(String title)
    {
        setName(title);
    }

    /** The top-level field with the given name, or null. */
    public Object get(String key)
    {
        return getField(key);
    }

    /** The value of "_id", or null. */
    public Object getId()
    {
        FieldNode id = getField("_id");
        return id == null ? null : id.getValue();
    }

    /** The value at a path of field names (array elements by index), or null when absent. */
    public Object getValue(List<String> path)
    {
        FieldNode node = this;
        for (String name : path) {
            // A plain value has no children, so a path that goes past it gives null.
            if (!(node instanceof Field)) {
                return null;
            }
            node = ((Field) node).getField(name);
            if (node == null) {
                return null;
            }
        }
        // An empty path gives the whole document, built as a driver Document.
        return node.getValue();
    }
}

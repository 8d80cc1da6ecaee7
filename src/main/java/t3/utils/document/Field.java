package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * A container field: an embedded document or an array, holding its fields as children.
 */
public class Field extends FieldNode
{
    private final List<FieldNode> children = new ArrayList<>();

    /** An empty container of the given type (DOCUMENT or ARRAY). */
    public Field(String name, FieldType fieldType)
    {
        super(name, fieldType);
    }

    /** Appends a child field (it is moved out of any former container). */
    public void addChild(FieldNode child)
    {
        // Detaching first keeps a node in one container at most. Re-adding a child of this field
        // moves it to the end.
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    /** Removes a child field. */
    public void removeChild(FieldNode child)
    {
        // The parent link is cleared only when the child was actually here.
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    /** The children. */
    public List<FieldNode> getChildren()
    {
        // The live list: changing it directly bypasses the parent links that addChild and
        // removeChild keep.
        return children;
    }

    /** The child field with the given name, or null. */
    public FieldNode getField(String name)
    {
        for (FieldNode c : children) {
            // When names repeat, the first child in the list wins.
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** Moves the named child to the first place (nothing happens when there is none). */
    public void moveFieldToFront(String name)
    {
        FieldNode f = getField(name);
        if (f != null) {
            children.remove(f);
            children.add(0, f);
        }
    }

    /** Builds the driver value: a Document for a document, a List for an array. */
    @Override
    public Object getValue()
    {
        // Array elements follow list order. Their index names are not used.
        if (getFieldType() == FieldType.ARRAY) {
            List<Object> list = new ArrayList<>();
            children.forEach(c -> list.add(c.getValue()));
            return list;
        }
        Document doc = new Document();
        // Document keys follow child order. A repeated name keeps the later child's value.
        children.forEach(c -> doc.put(c.getName(), c.getValue()));
        return doc;
    }
}

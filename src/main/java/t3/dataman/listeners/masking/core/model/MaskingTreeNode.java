package t3.dataman.listeners.masking.core.model;

import java.util.ArrayList;
import java.util.List;

import t3.utils.sqlexport.source.SourceField;

/**
 * A node of the data masking tree: a schema field, its parent and child nodes.
 */
public class MaskingTreeNode {

    private final SourceField field;
    private final MaskingTreeNode parent;
    private final List<MaskingTreeNode> children = new ArrayList<>();

    /** A node for the field under the parent (null for the root); it joins the parent's children. */
    public MaskingTreeNode(SourceField field, MaskingTreeNode parent) {
        // Creating a node is enough to attach it. Nothing checks for duplicates.
        this.field = field;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /** The schema field. */
    public SourceField getField() {
        return field;
    }

    /** The parent node, null for the root. */
    public MaskingTreeNode getParent() {
        return parent;
    }

    /** The child nodes. */
    public List<MaskingTreeNode> getChildren() {
        // The live list: changes to it change the tree.
        return children;
    }
}

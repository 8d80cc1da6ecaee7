package t3.utils.tree;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Gives the connection tree's nodes: the input is a list of root nodes; children are listed from
 * the server when a node is expanded. Nodes below maxDepth have no children.
 */
public class TreeContentProvider implements ITreeContentProvider {

    private final TreeViewer viewer;
    private final Display display;
    private final int maxDepth;

    public TreeContentProvider(TreeViewer viewer, Display display, int maxDepth) {
        this.viewer = viewer;
        this.display = display;
        this.maxDepth = maxDepth;
    }

    @Override
    public Object[] getElements(Object input) {
        // Any input but a list shows an empty tree.
        return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parent) {
        // Depth is 0 for the connection, 1 for a database and 2 for a collection. With maxDepth 1
        // the databases show but list no collections.
        return parent instanceof ExportableNode && depth(parent) < maxDepth
            ? ((ExportableNode) parent).getChildren().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Decided without asking the server, so drawing expand arrows costs no query.
        return element instanceof ExportableNode && ((ExportableNode) element).getCollection() == null;
    }

    private static int depth(Object node) {
        ExportableNode n = (ExportableNode) node;
        return n.getDatabase() == null ? 0 : n.getCollection() == null ? 1 : 2;
    }
}

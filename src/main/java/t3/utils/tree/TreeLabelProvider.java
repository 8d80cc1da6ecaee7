package t3.utils.tree;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels connection tree nodes with their names.
 */
public class TreeLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        // Other elements show their string form, or "null".
        return element instanceof ExportableNode ? ((ExportableNode) element).getLabel() : String.valueOf(element);
    }
}

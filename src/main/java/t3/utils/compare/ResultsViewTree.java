package t3.utils.compare;

import t3.utils.document.FieldNode;

/**
 * A results view showing documents as a tree, told when an edited document was saved.
 */
public interface ResultsViewTree
{
    void documentSaved(FieldNode document);
}

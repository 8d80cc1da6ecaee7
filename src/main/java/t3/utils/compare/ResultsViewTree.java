package t3.utils.compare;

import t3.utils.document.Document3;

/**
 * A results view showing documents as a tree, told when an edited document was saved.
 */
public interface ResultsViewTree
{
    void documentSaved(Document3 document);
}

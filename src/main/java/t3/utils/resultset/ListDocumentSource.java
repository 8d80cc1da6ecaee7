package t3.utils.resultset;

import java.util.List;

import t3.utils.document.DocumentTree;

/**
 * Keeps the caller's list as given. Each cursor gets its own iterator, so cursors are independent.
 */
public final class ListDocumentSource implements DocumentSource
{
    private final List<DocumentTree> documents;

  /**
   * Creates a document source from a list of documents.
   *
   * @param documents list of documents
   */
    public ListDocumentSource(List<DocumentTree> documents)
    {
        this.documents = documents;
    }

    @Override
    public DocumentCursor createCursor()
    {
        return new ListDocumentCursor(this, documents.iterator());
    }

    @Override
    public long count()
    {
        return documents.size();
    }

    /**
     * Holds no resources.
     */
    @Override
    public void close()
    {
        // do nothing
    }

    @Override
    public String getDisplayString()
    {
        return "Selected documents";
    }
}

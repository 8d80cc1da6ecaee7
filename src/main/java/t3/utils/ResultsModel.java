package t3.utils;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.DocumentTree;
import t3.utils.sources.collection.CollectionSource;

/**
 * The documents a results view shows and the collection they come from.
 */
public class ResultsModel
{
    private final CollectionSource target;
    /**
     * Documents are kept in the order they were added.
     */
    private final List<DocumentTree> documents = new ArrayList<>();

    /** Creates the results model. */
    public ResultsModel(CollectionSource target)
    {
        this.target = target;
    }

    /** Adds a document to the model. */
    public void add(DocumentTree document)
    {
        documents.add(document);
    }

    /** The documents. */
    public List<DocumentTree> getDocuments()
    {
        // This is the live list rather than a copy, so changes to it change the model.
        return documents;
    }

    /** The target. */
    public CollectionSource getTarget()
    {
        return target;
    }
}

package t3.utils.export;

/**
 * What a result view exports: the selected documents or all of them.
 */
public enum ExportType
{
    /**
     * SELECTED_DOCUMENTS covers only the documents selected in the view.
     */
    SELECTED_DOCUMENTS, ALL_DOCUMENTS
}

package t3.utils;

import org.eclipse.swt.graphics.Color;

/** A tab of the main window working on a database (and collection) of a connection. */
public interface DocumentHost extends DocsSource {
    String getDatabaseName();

    String getCollectionName();

    /** The tab's colour, or null. */
    Color getColor();

    /** True while it is the main window's selected tab. */
    boolean isActive();

    /**
     * DocumentType has a single value, INTELLISHELL.
     */
    DocumentType getDocumentType();
}

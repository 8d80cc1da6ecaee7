package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;

import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.document.DocumentArray;
import t3.utils.document.Field;
import t3.utils.mongo.DocumentConverter;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

/**
 * A view of an array printed by the shell: one row per element.
 */
public class ArrayResultPanel extends DocsView
{
    private DocumentArray data;

    /** Creates the array result panel. */
    public ArrayResultPanel(Composite parent, ShellContext context, ServerSource source)
    {
        super(parent, context, source);
    }

    /** Shows the array's elements (documents as they are, other values as one-field rows). */
    public void setArrayField(DocumentArray array)
    {
        data = array;
        // Rows from an earlier array are dropped; each call replaces all rows.
        documents.clear();
        for (FieldNode e : array.getChildren()) {
            DocumentTree row;
            // Only Field elements of type DOCUMENT are shown as documents. Everything else, arrays
            // included, becomes a row with one field named "value".
            if (e instanceof Field && e.getFieldType() == t3.utils.document.FieldType.DOCUMENT) {
                row = DocumentConverter.toDocument((org.bson.Document) e.getValue());
            }
            else {
                row = new DocumentTree();
                row.addChild(DocumentConverter.toField("value", e.getValue()));
            }
            // The element's name in brackets, e.g. "[0]" for an element named 0.
            row.setTitle("[" + e.getName() + "]");
            documents.add(row);
        }
        render();
    }

    /** The array shown, or null before one is set. */
    public DocumentArray getData()
    {
        return data;
    }
}

package t3.dataman.mongodb.valuerange;

import t3.utils.docsview.cells.editors.ChoiceValueEditor;
import t3.utils.docsview.cells.editors.TextValueEditor;
import t3.utils.docsview.cells.editors.ValueEditor;
import t3.utils.document.FieldType;

/**
 * Makes the editor for a value type: a true/false choice for booleans, a text field otherwise.
 */
public final class ValueEditorFactory
{
    private ValueEditorFactory()
    {
    }

    public static ValueEditor create(FieldType type, ValueEditorBase parent)
    {
        if (type == FieldType.BOOLEAN) {
            // Only booleans get the two-item choice. Every other type, dates and ObjectIds
            // included, gets a text field.
            return new ChoiceValueEditor(parent, type, new String[] {"true", "false"}, true);
        }
        return new TextValueEditor(parent, type);
    }
}

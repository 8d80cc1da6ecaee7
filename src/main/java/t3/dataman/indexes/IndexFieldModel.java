package t3.dataman.indexes;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;

/**
 * The fields an index definition can use (sampled from the collection, plus "$** (all text
 * fields)") and the field currently selected for adding.
 */
class IndexFieldModel
{
    static final String ALL_TEXT_FIELDS = "$** (all text fields)";

    private final List<FieldNode> fields = new ArrayList<>();
    private FieldNode selectedField;

    /** Sets the candidate fields by name; the all-text-fields entry comes first. */
    void setFieldNames(List<String> names)
    {
        fields.clear();
        // Always added first, so it is row 0 in the field picker.
        fields.add(new FieldNode(ALL_TEXT_FIELDS, FieldType.ALL_TEXT_FIELDS));
        for (String n : names) {
            // Sampled names all get type STRING, whatever their values hold.
            fields.add(new FieldNode(n, FieldType.STRING));
        }
    }

    List<FieldNode> getFields()
    {
        return fields;
    }

    /** Selects the candidate of that name (nothing when there is none). */
    void selectField(String name)
    {
        for (FieldNode f : fields) {
            // There is no break, so with duplicate names the last match wins. An unknown name
            // leaves the previous selection in place.
            if (f.getName().equals(name)) {
                selectedField = f;
            }
        }
    }

    void setSelectedField(FieldNode field)
    {
        selectedField = field;
    }

    FieldNode getSelectedField()
    {
        return selectedField;
    }
}

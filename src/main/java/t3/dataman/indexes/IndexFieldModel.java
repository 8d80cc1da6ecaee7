package t3.dataman.indexes;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.Document3;
import t3.utils.document.FieldType;

/**
 * The fields an index definition can use (sampled from the collection, plus "$** (all text
 * fields)") and the field currently selected for adding.
 */
class IndexFieldModel
{
    static final String ALL_TEXT_FIELDS = "$** (all text fields)";

    private final List<Document3> fields = new ArrayList<>();
    private Document3 selectedField;

    /** Sets the candidate fields by name; the all-text-fields entry comes first. */
    void setFieldNames(List<String> names)
    {
        fields.clear();
        fields.add(new Document3(ALL_TEXT_FIELDS, FieldType.ALL_TEXT_FIELDS));
        for (String n : names) {
            fields.add(new Document3(n, FieldType.STRING));
        }
    }

    List<Document3> getFields()
    {
        return fields;
    }

    /** Selects the candidate of that name (nothing when there is none). */
    void selectField(String name)
    {
        for (Document3 f : fields) {
            if (f.getName().equals(name)) {
                selectedField = f;
            }
        }
    }

    void setSelectedField(Document3 field)
    {
        selectedField = field;
    }

    Document3 getSelectedField()
    {
        return selectedField;
    }
}

/*
 * Writes each array element as a row of its own table, linked to the parent row. extractValue
 * wraps each element in a one-field document named value and hands it to extractRelationship,
 * which writes the element's row. The parent row itself gets no values from this field. A new
 * mapping uses a child-link relationship unless a source mapping's relationship can be copied.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.document.FieldType;
import t3.utils.mongo.DocumentConverter;
import t3.utils.sqlexport.source.SourceField;
import t3.utils.sqlexport.sql.SqlRowValues;

/**
 * An array whose elements become rows of its own table, linked to the parent row; an element is
 * the field "value" (an object element's fields become columns value_...).
 */
public class ArrayToRowsMapping extends CompositeMapping {

    public ArrayToRowsMapping(SourceField column) {
        super(column);
        initDefaults();
    }

    public ArrayToRowsMapping(ArrayToRowsMapping copy) {
        super(copy);
    }

    @Override
    protected void copyRelationFrom(FieldMapping copySource) {
        // With a source that has a relationship, its copy is used; otherwise a new child link.
        setRelationship(copySource != null && copySource.getRelationship() != null
            ? copySource.getRelationship().copyRelationship() : new ChildLinkRelationship());
    }

    /** One row per element. */
    @Override
    protected SqlRowValues extractValue(SqlRecordSession session, FieldNode value) {
        // A null, scalar or object value writes no rows.
        if (value instanceof Field && value.getFieldType() == FieldType.ARRAY) {
            for (FieldNode element : ((Field) value).getChildren()) {
                // Example: array [5, {x:1}] gives two documents, {value: 5} and {value: {x:1}},
                // each extracted as one row.
                Field row = new Field("", FieldType.DOCUMENT);
                row.addChild(DocumentConverter.toField("value", element.getValue()));
                extractRelationship(session, row);
            }
        }
        // Empty, because this field puts nothing into the parent's row.
        return SqlRowValues.empty();
    }

    @Override
    public FieldMapping copy() {
        return new ArrayToRowsMapping(this);
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", MongoMappingType.ARRAY_ELEMENTS_TO_ROWS.name());
        return map;
    }

    static ArrayToRowsMapping fromRowsMap(CompositeMapping parent, Map data) {
        ArrayToRowsMapping mapping = new ArrayToRowsMapping(readColumn(parent, data));
        mapping.setParent(parent);
        // CompositeMapping.readMap points the relationship at this mapping and rebuilds the
        // children from the map.
        mapping.readMap(data);
        return mapping;
    }
}

/*
 * A primary key taken from a named child field of the relationship's mapping, reusing that field's
 * column instead of creating one. getKeyColumnSpec finds the column by lookup, so it is null until
 * the columns exist. Extraction only records the key value for the table, so that link columns can
 * read it.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import t3.sqlnosql.tosql.SqlValueConverter;
import t3.utils.document.FieldNode;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlColumnValue;
import t3.utils.sqlexport.sql.SqlRowValues;

/**
 * A primary key that is the column of one of the table's own fields (e.g. "_id").
 */
public class ReferenceKeyMapping extends PrimaryKeyMapping {

    private final String fieldName;

    public ReferenceKeyMapping(String fieldName) {
        this.fieldName = fieldName;
    }

    public ReferenceKeyMapping(ReferenceKeyMapping copy) {
        super(copy);
        this.fieldName = copy.fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The column of the referenced field, once the schema is built. */
    @Override
    public SqlColumn getKeyColumnSpec() {
        RelationshipMapping relationship = (RelationshipMapping) getParent();
        // Only a composite mapping has children to search; any other parent gives no key column.
        if (relationship == null || !(relationship.getMapping() instanceof CompositeMapping)) {
            return null;
        }
        FieldMapping field = ((CompositeMapping) relationship.getMapping()).findChild(fieldName);
        // A field that is missing or not primitive gives null.
        return field instanceof PrimitiveMapping ? ((PrimitiveMapping) field).getSqlColumn() : null;
    }

    @Override
    protected void collectKeyColumns(List<String> warnings) {
    }

    /** Records the row's key (the field writes the column itself). */
    @Override
    protected SqlRowValues extractValue(SqlRecordSession sqlRecordSession, FieldNode actualKeyValue) {
        SqlColumn column = getKeyColumnSpec();
        if (column != null) {
            // The value is stored as the table's last key, which
            // ParentLinkRelationship.parentValues reads for the parent row's link column. Nothing
            // is returned because the field's own mapping writes the column.
            sqlRecordSession.setLastValue(column.getTable(), SqlColumnValue.of(
                SqlValueConverter.convert(column.getSqlType(), actualKeyValue), column));
        }
        return SqlRowValues.empty();
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", "REFERENCE");
        map.put("fieldName", fieldName);
        return map;
    }

    public static ReferenceKeyMapping createReference(RelationshipMapping ref, Map data) {
        ReferenceKeyMapping key = new ReferenceKeyMapping((String) data.get("fieldName"));
        key.readMap(data);
        key.setParent(ref);
        return key;
    }

    @Override
    public PrimaryKeyMapping copyKey() {
        return new ReferenceKeyMapping(this);
    }
}

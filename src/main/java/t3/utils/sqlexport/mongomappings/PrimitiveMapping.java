/*
 * Maps a single-valued field to one column of the table its relationship resolves to, and always
 * embeds it in that owner. collectColumns creates the column when the schema is built.
 * extractValue then writes each value into it, converted to the SQL type chosen from the source
 * type name.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import t3.sqlnosql.tosql.NullSqlValue;
import t3.sqlnosql.tosql.SqlType;
import t3.utils.document.FieldNode;
import t3.utils.sqlexport.source.SourceField;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlColumnValue;
import t3.utils.sqlexport.sql.SqlRowValues;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * A field of single values: one column of the owning table, named by the field's path below the
 * owner (e.g. "address_city").
 */
public class PrimitiveMapping extends KeyCandidateMapping implements KeyCompatibleMapping {

    private SqlColumn sqlColumn;

    public PrimitiveMapping(SourceField column) {
        super(column);
        initDefaults();
    }

    public PrimitiveMapping(PrimitiveMapping copy) {
        super(copy);
    }

    /** The SQL type of the field's values. */
    public SqlType getSqlType() {
        // Type names without a case, such as STRING, OBJECT_ID or ANY, fall back to STRING. Both
        // DECIMAL and DECIMAL128 give DECIMAL.
        switch (getColumn().getType().getName()) {
            case "INT32":
                return SqlType.INT32;
            case "INT64":
                return SqlType.INT64;
            case "DOUBLE":
                return SqlType.DOUBLE;
            case "DECIMAL":
            case "DECIMAL128":
                return SqlType.DECIMAL;
            case "BOOLEAN":
                return SqlType.BOOLEAN;
            case "DATE":
                return SqlType.DATE;
            default:
                return SqlType.STRING;
        }
    }

    public SqlColumn getSqlColumn() {
        return sqlColumn;
    }

    @Override
    protected void copyStateFrom(FieldMapping copySource) {
    }

    @Override
    protected void copyRelationFrom(FieldMapping copySource) {
        // A copied relationship is ignored: a primitive is always embedded and never gets its own
        // table.
        setRelationship(new EmbeddedRelationship());
    }

    @Override
    protected void collectColumns(List<String> warnings) {
        SqlTable table = getRelationship().getSqlTable();
        // With no table the column stays null, so extractValue later adds nothing for this field.
        sqlColumn = table == null ? null
            : table.createColumn(buildQualifiedName("_", getRelationship().getOwningMapping()), getSqlType());
    }

    @Override
    protected SqlRowValues extractValue(SqlRecordSession session, FieldNode value) {
        if (sqlColumn == null) {
            return SqlRowValues.empty();
        }
        // A value refused by acceptOrWarnNull still fills the column, with a null typed like the
        // column.
        if (!acceptOrWarnNull(session, value)) {
            return SqlRowValues.of(SqlColumnValue.of(new NullSqlValue(getSqlType()), sqlColumn));
        }
        return SqlRowValues.of(SqlColumnValue.of(convertValue(session, value, getSqlType()), sqlColumn));
    }

    @Override
    public FieldMapping copy() {
        return new PrimitiveMapping(this);
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", MongoMappingType.PRIMITIVE.name());
        return map;
    }

    static PrimitiveMapping fromPrimitiveMap(CompositeMapping parent, Map data) {
        PrimitiveMapping mapping = new PrimitiveMapping(readColumn(parent, data));
        mapping.setParent(parent);
        mapping.readMap(data);
        // The relationship's parent is pointed at this mapping once the map is read, so getMapping
        // and isBound on it resolve to this field.
        mapping.getRelationship().setParent(mapping);
        return mapping;
    }
}

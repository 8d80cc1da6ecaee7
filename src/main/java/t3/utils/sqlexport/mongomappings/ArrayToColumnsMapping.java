/*
 * Spreads the first elements of an array over a fixed number of text columns in the owning table.
 * collectColumns creates the columns when the schema is built, and extractValue then fills column
 * i with element i converted to a string. The column count is saved and read through toMap and
 * readMap, and the relationship is always embedded, so no table of its own is made.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.sqlnosql.tosql.SqlType;
import t3.sqlnosql.tosql.SqlValueConverter;
import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.sqlexport.source.SourceField;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlColumnValue;
import t3.utils.sqlexport.sql.SqlRowValues;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * An array whose first elements become columns of the owning table (name_0, name_1, ...), as
 * text.
 */
public class ArrayToColumnsMapping extends FieldMapping {

    /**
     * Three columns unless a saved map or a copied mapping sets another count.
     */
    private int columnCount = 3;
    /**
     * Filled only by collectColumns; extractValue walks this list, so extracting before a schema
     * build yields an empty row.
     */
    private final List<SqlColumn> columns = new ArrayList<>();

    public ArrayToColumnsMapping(SourceField column) {
        super(column);
        initDefaults();
    }

    /**
     * Only the count is copied; the copy creates its own columns on its next schema build.
     */
    public ArrayToColumnsMapping(ArrayToColumnsMapping copy) {
        super(copy);
        this.columnCount = copy.columnCount;
    }

    @Override
    protected void copyStateFrom(FieldMapping copySource) {
        if (copySource instanceof ArrayToColumnsMapping) {
            columnCount = ((ArrayToColumnsMapping) copySource).columnCount;
        }
    }

    @Override
    protected void copyRelationFrom(FieldMapping copySource) {
        // The source's relationship is ignored, because these columns must sit in the owning
        // table.
        setRelationship(new EmbeddedRelationship());
    }

    @Override
    protected void collectColumns(List<String> warnings) {
        // Clearing first keeps repeated schema builds from piling up duplicate columns.
        columns.clear();
        SqlTable table = getRelationship().getSqlTable();
        // With no table, no columns are made and every later extraction is empty.
        for (int i = 0; table != null && i < columnCount; i++) {
            // For a qualified name P and a count of 3, this gives P_0, P_1 and P_2, all strings.
            columns.add(table.createColumn(buildQualifiedName("_", getRelationship().getOwningMapping()) + "_" + i,
                SqlType.STRING));
        }
    }

    @Override
    protected SqlRowValues extractValue(SqlRecordSession session, FieldNode value) {
        SqlRowValues row = SqlRowValues.empty();
        // A value that is not a Field, such as null or a scalar, counts as an empty array.
        List<FieldNode> elements = value instanceof Field ? ((Field) value).getChildren() : List.of();
        for (int i = 0; i < columns.size(); i++) {
            // Example: elements [a, b] with three columns put a and b in columns 0 and 1 and
            // convert null into column 2; a fourth element would be dropped.
            FieldNode e = i < elements.size() ? elements.get(i) : null;
            row = row.with(SqlRowValues.of(SqlColumnValue.of(SqlValueConverter.convert(SqlType.STRING, e), columns.get(i))));
        }
        return row;
    }

    @Override
    public FieldMapping copy() {
        return new ArrayToColumnsMapping(this);
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS.name());
        map.put("columnCount", columnCount);
        return map;
    }

    @Override
    protected void readMap(Map data) {
        super.readMap(data);
        // A map without a count falls back to 3.
        columnCount = (Integer) data.getOrDefault("columnCount", 3);
    }

    static ArrayToColumnsMapping fromColumnsMap(CompositeMapping parent, Map data) {
        ArrayToColumnsMapping mapping = new ArrayToColumnsMapping(readColumn(parent, data));
        mapping.setParent(parent);
        mapping.readMap(data);
        // Points the relationship back at this mapping once the map has been read.
        mapping.getRelationship().setParent(mapping);
        return mapping;
    }
}

/*
 * Gives a field mapping its own table that the parent's owning table points to. When the schema is
 * finished, linkTables adds a foreign key column to the parent's table. During extraction,
 * parentValues fills that column from the key last recorded for this table.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;

import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlColumnValue;
import t3.utils.sqlexport.sql.SqlRowValues;

/**
 * Own table that the parent row links to (a column of the parent referencing this row's key).
 */
public class ParentLinkRelationship extends ObjectRelationship {

    static final String TYPE = "PARENT_LINK";

    public ParentLinkRelationship() {
    }

    public ParentLinkRelationship(ParentLinkRelationship copy) {
        super(copy);
    }

    @Override
    public RelationshipMapping copyRelationship() {
        return new ParentLinkRelationship(this);
    }

    @Override
    public boolean hasOwnTable() {
        return true;
    }

    @Override
    protected String getTypeName() {
        return TYPE;
    }

    private SqlColumn link;

    @Override
    protected void linkTables(List<String> warnings) {
        RelationshipMapping parent = getParentOwner();
        SqlColumn key = getPrimaryKey().getKeyColumnSpec();
        if (parent != null && key != null) {
            // The column is named from the field and the key column, e.g. field "address" with key
            // "id" gives "address_id", and it takes the key's SQL type.
            link = parent.getSqlTable().createColumn(getMapping().getColumn().getName() + "_" + key.getName(), key.getSqlType());
            getMapping().getDatabase().addForeignKey(link, key);
        }
    }

    @Override
    protected SqlRowValues parentValues(SqlRecordSession session) {
        // With no link column, or no key recorded yet for this table, nothing goes into the
        // parent's row.
        SqlColumnValue key = link == null ? null : session.getLastValue(sqlTable);
        return key == null ? SqlRowValues.empty() : SqlRowValues.of(SqlColumnValue.of(key.getSqlValue(), link));
    }
}

/*
 * Gives a mapping its own table with a column that refers to the parent row's key. linkTables adds
 * that column and its foreign key while the schema is built, and linkValues then fills it for each
 * row with the key last written to the parent table in the session. The parent's row must
 * therefore be written before its children's rows.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;

import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlColumnValue;
import t3.utils.sqlexport.sql.SqlRowValues;

/**
 * Own table whose rows link to the parent row (a column referencing the parent's key).
 */
public class ChildLinkRelationship extends ObjectRelationship {

    /**
     * The type name this relationship is saved under.
     */
    static final String TYPE = "CHILD_LINK";

    public ChildLinkRelationship() {
    }

    public ChildLinkRelationship(ChildLinkRelationship copy) {
        super(copy);
    }

    @Override
    public RelationshipMapping copyRelationship() {
        return new ChildLinkRelationship(this);
    }

    @Override
    public boolean hasOwnTable() {
        // A child link always has its own table.
        return true;
    }

    @Override
    protected String getTypeName() {
        return TYPE;
    }

    /**
     * Set by linkTables; it stays null when there is no parent key, and linkValues then adds
     * nothing.
     */
    private SqlColumn link;

    @Override
    protected void linkTables(List<String> warnings) {
        RelationshipMapping parent = getParentOwner();
        SqlColumn parentKey = parent == null ? null : parent.getPrimaryKey().getKeyColumnSpec();
        if (parentKey != null) {
            // Example: a parent table orders with key id gives a column orders_id with the key's
            // SQL type.
            link = sqlTable.createColumn(parentKey.getTable().getName() + "_" + parentKey.getName(), parentKey.getSqlType());
            getMapping().getDatabase().addForeignKey(link, parentKey);
        }
    }

    @Override
    protected SqlRowValues linkValues(SqlRecordSession session) {
        // The parent table's last written value is taken as the key of the row these rows belong
        // to.
        SqlColumnValue parentKey = link == null ? null : session.getLastValue(getParentOwner().getSqlTable());
        return parentKey == null ? SqlRowValues.empty() : SqlRowValues.of(SqlColumnValue.of(parentKey.getSqlValue(), link));
    }
}

package t3.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.sqlexport.sql.SqlRowValues;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * Where a field mapping's values go: into its own table (with a primary key, one row per value)
 * or into the table of the mapping that owns it (embedded).
 */
public abstract class RelationshipMapping extends AbstractMapping {

    private PrimaryKeyMapping primaryKey;
    protected SqlTable sqlTable;

    protected RelationshipMapping() {
        // New relationships start with an automatic key.
        setPrimaryKey(new AutomaticKeyMapping());
    }

    protected RelationshipMapping(RelationshipMapping copy) {
        super(copy);
        // The key is copied, not shared.
        setPrimaryKey(copy.primaryKey.copyKey());
    }

    public abstract RelationshipMapping copyRelationship();

    /** Whether the values get their own table. */
    public abstract boolean hasOwnTable();

    /** The type name saved with the relationship. */
    protected abstract String getTypeName();

    /** The field mapping this relationship belongs to. */
    public FieldMapping getMapping() {
        return (FieldMapping) getParent();
    }

    @Override
    public boolean isBound() {
        FieldMapping mapping = getMapping();
        // Bound only while the mapping is bound and still uses this relationship; a replaced
        // relationship neither creates tables nor extracts.
        return mapping != null && mapping.isBound() && mapping.getRelationship() == this;
    }

    @Override
    public FieldMapping getRootMapping() {
        return getMapping() == null ? null : getMapping().getRootMapping();
    }

    @Override
    protected void initDefaults() {
    }

    public PrimaryKeyMapping getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKeyMapping primaryKey) {
        this.primaryKey = primaryKey;
        primaryKey.setParent(this);
    }

    /** The mapping whose table holds this mapping's columns: itself, or the nearest owner. */
    public FieldMapping getOwningMapping() {
        // Own table or no schema above gives the mapping itself; embedded walks up, e.g. "city" in
        // an embedded "address" resolves to the document.
        if (hasOwnTable() || getMapping() == null || getMapping().getSchema() == null) {
            return getMapping();
        }
        return getMapping().getSchema().getRelationship().getOwningMapping();
    }

    public SqlTable getSqlTable() {
        if (hasOwnTable()) {
            return sqlTable;
        }
        FieldMapping owner = getOwningMapping();
        // An owner that is the mapping itself means no table above, so null.
        return owner == null || owner == getMapping() ? null : owner.getRelationship().getSqlTable();
    }

    /** The owning relationship of the mapping's parent (the table this one links to). */
    protected RelationshipMapping getParentOwner() {
        CompositeMapping parent = getMapping().getSchema();
        // An embedded parent resolves to the nearest ancestor with a table.
        return parent == null ? null : parent.getRelationship().getOwningMapping().getRelationship();
    }

    @Override
    public void buildSqlSchema(List<String> warnings) {
        if (hasOwnTable() && isBound()) {
            // Table named by the qualified name joined with "_".
            sqlTable = getMapping().getDatabase().createTable(getMapping().getQualifiedName("_"));
            primaryKey.buildSqlSchema(warnings);
        }
    }

    /** Ends the table once the columns exist: a referenced key, and the links to other tables. */
    public void finishSqlSchema(List<String> warnings) {
        if (hasOwnTable() && isBound()) {
            // The referenced field's column exists only after the children's columns are
            // collected, so this must run after buildSqlSchema.
            if (primaryKey instanceof ReferenceKeyMapping) {
                sqlTable.setPrimaryKeyColumn(primaryKey.getKeyColumnSpec());
            }
            linkTables(warnings);
        }
    }

    /** Adds the columns that link this table and its parent's. */
    protected void linkTables(List<String> warnings) {
    }

    @Override
    public SqlRowValues extract(SqlRecordSession sqlRecordSession, FieldNode mongoValue) {
        return isBound() ? extractValue(sqlRecordSession, mongoValue) : SqlRowValues.empty();
    }

    /**
     * Embedded: the children's values, for the owner's row. Own table: a row of the key, the link
     * to the parent and the children's values; what goes into the parent's row is returned.
     */
    @Override
    protected SqlRowValues extractValue(SqlRecordSession session, FieldNode mongoValue) {
        // The mapping must be composite; any other mapping throws ClassCastException here.
        CompositeMapping mapping = (CompositeMapping) getMapping();
        if (!hasOwnTable()) {
            return mapping.extractChildren(session, mongoValue);
        }
        // The slot is reserved before the children are extracted, so this row precedes theirs
        // though it is filled after.
        int slot = session.reserveRow();
        // The key value is the referenced field's; null for other keys or non-Field values.
        FieldNode key = primaryKey instanceof ReferenceKeyMapping && mongoValue instanceof Field
            ? ((Field) mongoValue).getField(((ReferenceKeyMapping) primaryKey).getFieldName()) : null;
        // The key is extracted first, so this table's last key is set before the children's rows
        // are built.
        SqlRowValues row = primaryKey.extract(session, key).with(linkValues(session))
            .with(mapping.extractChildren(session, mongoValue));
        session.fillRow(slot, sqlTable, row);
        return parentValues(session);
    }

    /** Values of this row that link it to the parent row. */
    protected SqlRowValues linkValues(SqlRecordSession session) {
        return SqlRowValues.empty();
    }

    /** Values of the parent's row that link it to this row. */
    protected SqlRowValues parentValues(SqlRecordSession session) {
        return SqlRowValues.empty();
    }

    @Override
    protected Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", getTypeName());
        map.put("primaryKey", primaryKey.toMap());
        return map;
    }

    @Override
    protected void readMap(Map data) {
        // A missing or unreadable key keeps the current one (automatic by default).
        Map key = (Map) data.get("primaryKey");
        PrimaryKeyMapping pk = key == null ? null : PrimaryKeyMapping.createKey(this, key);
        if (pk != null) {
            setPrimaryKey(pk);
        }
    }

    @Override
    public MappingNode copyNode() {
        return copyRelationship();
    }
}

package t3.utils.sqlexport.mongomappings;

/**
 * The values go into the owning mapping's table (an object's fields become columns).
 */
public class EmbeddedRelationship extends ObjectRelationship {

    /**
     * Saved type name; ObjectRelationship.fromMap also falls back to this type for unknown names.
     */
    static final String TYPE = "EMBEDDED";

    public EmbeddedRelationship() {
    }

    public EmbeddedRelationship(EmbeddedRelationship copy) {
        super(copy);
    }

    @Override
    public RelationshipMapping copyRelationship() {
        return new EmbeddedRelationship(this);
    }

    @Override
    public boolean hasOwnTable() {
        // With no table of its own, getSqlTable gives the owning mapping's table and
        // buildSqlSchema creates none.
        return false;
    }

    @Override
    protected String getTypeName() {
        return TYPE;
    }
}

/*
 * Gives a collection's top-level mapping its own table, saved under the type name ROOT. It adds no
 * link columns, so its rows carry only the key and the fields' values.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;

import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlColumnValue;
import t3.utils.sqlexport.sql.SqlRowValues;

/**
 * The root table of a collection
 */
public class RootRelationship extends ObjectRelationship {

    static final String TYPE = "ROOT";

    public RootRelationship() {
    }

    public RootRelationship(RootRelationship copy) {
        super(copy);
    }

    @Override
    public RelationshipMapping copyRelationship() {
        return new RootRelationship(this);
    }

    @Override
    public boolean hasOwnTable() {
        return true;
    }

    @Override
    protected String getTypeName() {
        return TYPE;
    }
}

package t3.utils.sqlexport.mongomappings;

import java.util.Map;

/**
 * A relationship of a mapping in a tree; tells the mapping's tree of its changes.
 */
public abstract class ObjectRelationship extends RelationshipMapping {

    protected ObjectRelationship() {
    }

    protected ObjectRelationship(ObjectRelationship copy) {
        super(copy);
    }

    protected void notifyChanged() {
        // A relationship with no mapping tells no one.
        if (getMapping() != null) {
            getMapping().notifyChanged();
        }
    }

    /** Reads a relationship saved by toMap, for the given mapping. */
    public static ObjectRelationship fromMap(FieldMapping mapping, Map data) {
        ObjectRelationship relationship;
        // A missing "type" throws NullPointerException; an unknown name gives an embedded
        // relationship.
        switch ((String) data.get("type")) {
            case RootRelationship.TYPE:
                relationship = new RootRelationship();
                break;
            case ChildLinkRelationship.TYPE:
                relationship = new ChildLinkRelationship();
                break;
            case ParentLinkRelationship.TYPE:
                relationship = new ParentLinkRelationship();
                break;
            default:
                relationship = new EmbeddedRelationship();
        }
        // The parent is set before readMap, so the key read in belongs to a relationship already
        // attached.
        relationship.setParent(mapping);
        relationship.readMap(data);
        return relationship;
    }
}

package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.source.SourceField;

/**
 * An embedded document field; by default its fields become columns of the owning table
 * (EMBED_OBJECTS), or it gets its own table linked to the parent (the other relation modes).
 */
public class ObjectMapping extends DocumentMapping {

    public ObjectMapping(SourceField column) {
        super(column);
        // Defaults are set only for a new field; the copy constructor keeps the copied state.
        initDefaults();
    }

    public ObjectMapping(ObjectMapping copy) {
        super(copy);
    }

    @Override
    protected void copyRelationFrom(FieldMapping copySource) {
        super.copyRelationFrom(copySource);
        // After copying, an object always has a relationship: embedded when the source had none.
        if (getRelationship() == null) {
            setRelationship(new EmbeddedRelationship());
        }
    }

    @Override
    public FieldMapping copy() {
        return new ObjectMapping(this);
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("type", MongoMappingType.OBJECT.name());
        return map;
    }

    static ObjectMapping fromObjectMap(CompositeMapping parent, Map data) {
        ObjectMapping mapping = new ObjectMapping(readColumn(parent, data));
        // The parent is set before reading, so the state read in already sits in the tree.
        mapping.setParent(parent);
        mapping.readMap(data);
        return mapping;
    }
}

package t3.utils.sqlexport.mongomappings;

/**
 * A node of a mapping tree: field mappings, their relationships and keys.
 */
public interface MappingNode {

    /**
     * For a relationship, this is its field mapping.
     */
    MappingNode getParent();

    MappingNode copyNode();

    /** The field mapping at the root of the tree. */
    FieldMapping getRootMapping();

    /** Whether the node is part of a bound (live) mapping tree. */
    boolean isBound();
}

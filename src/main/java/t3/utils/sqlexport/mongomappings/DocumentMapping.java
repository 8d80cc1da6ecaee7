/*
 * Base for mappings of document-shaped fields; a copy takes a fresh copy of the source's
 * relationship instead of sharing the source's relationship object.
 */
package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.source.SourceField;

/**
 * A mapping of a document's fields.
 */
public abstract class DocumentMapping extends CompositeMapping {

    protected DocumentMapping(SourceField column) {
        super(column);
    }

    protected DocumentMapping(DocumentMapping copy) {
        super(copy);
    }

    @Override
    protected void copyRelationFrom(FieldMapping copySource) {
        // With no source or no source relationship, the current relationship stays as it is.
        if (copySource != null && copySource.getRelationship() != null) {
            setRelationship(copySource.getRelationship().copyRelationship());
        }
    }
}

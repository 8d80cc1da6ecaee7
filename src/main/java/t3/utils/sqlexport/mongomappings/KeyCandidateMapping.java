package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.source.SourceField;

/** A field mapping that can be chosen as its table's primary key. */
public abstract class KeyCandidateMapping extends FieldMapping {

    protected KeyCandidateMapping(SourceField column) {
        super(column);
    }

    /**
     * Adds no state; both constructors only pass on to FieldMapping.
     */
    protected KeyCandidateMapping(KeyCandidateMapping copy) {
        super(copy);
    }
}

package t3.utils.sqlexport.mongomappings;

/**
 * Compares the field mappings of a mapping with those of a previous one.
 */
public abstract class MappingMatcher {

    /** No correspondence. */
    public static final MatchResult DEFAULT_RESULT = new MatchResult(false);

    /**
     * The mapping that is compared; CompositeMapping.createVisitor passes itself.
     */
    protected final FieldMapping previous;

    protected MappingMatcher(FieldMapping previous) {
        this.previous = previous;
    }

    /**
     * Returning DEFAULT_RESULT means no correspondence.
     */
    protected abstract MatchResult match(FieldMapping currentMapping, FieldMapping prevMapping);
}

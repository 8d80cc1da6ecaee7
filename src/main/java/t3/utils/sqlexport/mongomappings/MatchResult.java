package t3.utils.sqlexport.mongomappings;

/**
 * Whether a field mapping of a new mapping corresponds to one of a previous mapping.
 */
public class MatchResult {

    /**
     * Immutable, since DEFAULT_RESULT is one shared instance.
     */
    private final boolean matched;

    public MatchResult(boolean matched) {
        this.matched = matched;
    }

    public boolean isMatched() {
        return matched;
    }
}

package t3.dataman.listeners.masking.core.model;

/**
 * What a masking unit did: the number of fields it masked and its most used technique.
 */
public class MaskingUnitStats {

    /**
     * Counts values, not fields: a field inside a three-element array counts 3.
     */
    private final int maskedFieldCount;
    private final MaskingMethod mostCommonMethod;
    /**
     * The documents read, which equals the documents written when the run completes.
     */
    private final long documentCount;

    /** The figures of one run of a unit. */
    public MaskingUnitStats(int maskedFieldCount, MaskingMethod mostCommonMethod, long documentCount) {
        this.maskedFieldCount = maskedFieldCount;
        this.mostCommonMethod = mostCommonMethod;
        this.documentCount = documentCount;
    }

    /** The number of field values masked. */
    public int getMaskedFieldCount() {
        return maskedFieldCount;
    }

    /** The technique used most, or the only one. */
    public MaskingMethod getMostCommonMethod() {
        return mostCommonMethod;
    }

    /** The number of documents written. */
    public long getDocumentCount() {
        return documentCount;
    }
}

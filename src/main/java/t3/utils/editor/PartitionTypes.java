package t3.utils.editor;

/**
 * The document partitions of the code editor besides the default (code) one.
 */
public final class PartitionTypes {
    /** A comment up to the end of the line. */
    public static final String LINE_COMMENT = "t3.partition.line.comment";
    /** A block comment. */
    public static final String BLOCK_COMMENT = "t3.partition.block.comment";
    /** A string literal. */
    public static final String STRING = "t3.partition.string";
    /** The partition types the partition scanners return. */
    public static final String[] CONTENT_TYPES = {LINE_COMMENT, BLOCK_COMMENT, STRING};

    /**
     * Holds constants only. The partition ids must differ from each other and from the default
     * content type.
     */
    private PartitionTypes() {
    }
}

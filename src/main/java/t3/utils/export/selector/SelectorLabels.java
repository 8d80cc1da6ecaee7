package t3.utils.export.selector;

/**
 * The labels of a source selector's fields for one kind of selection.
 */
public class SelectorLabels {

    private final SelectorKind kind;

    private SelectorLabels(SelectorKind kind) {
        this.kind = kind;
    }

    public static SelectorLabels forKind(SelectorKind kind) {
        return new SelectorLabels(kind);
    }

    /** The label of a field, e.g. "Source database:". */
    public String label(String field) {
        // For example, label("database") gives "Target database:" for TARGET. A null field appears
        // as "null".
        return (kind == SelectorKind.SOURCE ? "Source " : "Target ") + field + ":";
    }
}

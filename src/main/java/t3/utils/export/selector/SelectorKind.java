package t3.utils.export.selector;

/** What a selector picks: the source of an export or its target. */
public enum SelectorKind {
    /**
     * SelectorLabels writes "Source " for SOURCE and "Target " for any other kind.
     */
    SOURCE,
    TARGET
}

package t3.dataman.history;

import java.util.List;

/**
 * Entries loaded from a settings file, and whether the file must be written back because
 * loading repaired some of them.
 */
public class LoadResult {
    private final List<HistoryEntry> items;
    /**
     * True when loading repaired entries, so the caller writes the file back even though no entry
     * was added.
     */
    private final boolean needsRewrite;

    /** The loaded entries and whether to save them back. */
    public LoadResult(List<HistoryEntry> items, boolean needsRewrite) {
        this.items = items;
        this.needsRewrite = needsRewrite;
    }

    /** The loaded entries. */
    public List<HistoryEntry> getItems() {
        return items;
    }

    /** Whether the entries must be saved back. */
    public boolean needsRewrite() {
        return needsRewrite;
    }
}

package t3.dataman.history;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Bookmarks kept in a settings file: named entries, one per text, newest first. Subclasses name
 * the file and turn the raw maps into entries, repairing what they must.
 */
public abstract class BookmarkStore {
    /**
     * Null until first use; items() loads it from the file then.
     */
    private List<HistoryEntry> items;

    /** The entries of the file, and whether loading repaired them. */
    protected abstract LoadResult loadItems();

    /** The file of these bookmarks. */
    protected abstract Path getSettingsPath();

    /** The key of the entry list in the file. */
    protected String getBookmarkKey() {
        return "bookmarks";
    }

    /** The raw entry maps of the file, or null when it is missing. */
    protected List readRawItems() {
        return EntryFiles.read(getSettingsPath(), getBookmarkKey());
    }

    /** Newest first; entries without a timestamp are stamped now. */
    protected List<HistoryEntry> normalize(List<HistoryEntry> entries) {
        List<HistoryEntry> result = EntryFiles.newestFirst(entries);
        // The sort runs before stamping, so an entry without a timestamp sorts last and stays last
        // with the time of now until the next normalize.
        result.stream().filter(e -> e.getTimestamp() == null).forEach(e -> e.setTimestamp(Instant.now()));
        return result;
    }

    private List<HistoryEntry> items() {
        if (items == null) {
            LoadResult result = loadItems();
            // Copied into an ArrayList so that add, removeAll and clear work whatever list the
            // loader returns.
            items = new ArrayList<>(result.getItems());
            // A repaired load is written back at once, so the file matches the entries in memory.
            if (result.needsRewrite()) {
                save();
            }
        }
        return items;
    }

    private void save() {
        EntryFiles.write(getSettingsPath(), getBookmarkKey(), items);
    }

    /** Adds the bookmark as the newest and saves. */
    public synchronized void add(HistoryEntry bookmark) {
        items().add(bookmark);
        // Re-sorted after adding, so a bookmark with a null timestamp ends up last, stamped now,
        // not first.
        items = normalize(items);
        save();
    }

    /** Whether a bookmark holds the same text as the entry. */
    public synchronized boolean contains(HistoryEntry entry) {
        return find(entry) != null;
    }

    /** The bookmark holding the same text as the entry, or null. */
    public synchronized HistoryEntry find(HistoryEntry entry) {
        // Matches on text only and takes the first in newest-first order; names are ignored.
        return items().stream().filter(b -> Objects.equals(b.getText(), entry.getText())).findFirst().orElse(null);
    }

    /** The bookmark with the name (ignoring case), or null. */
    public synchronized HistoryEntry findByName(String name) {
        // name must not be null; a bookmark without a name never matches.
        return items().stream().filter(b -> name.equalsIgnoreCase(b.getName())).findFirst().orElse(null);
    }

    /** All bookmarks, newest first. */
    public synchronized List getAll() {
        // A copy, so callers cannot change the stored list through it.
        return new ArrayList<>(items());
    }

    /** Whether there are no bookmarks. */
    public synchronized boolean isEmpty() {
        return items().isEmpty();
    }

    /** The bookmarks whose name or text contains the search text (ignoring case). */
    public synchronized List search(String text) {
        return EntryFiles.search(items(), text);
    }

    /** Renames the bookmark and saves. */
    public synchronized void rename(HistoryEntry bookmark, String name) {
        // The object is changed in place; only one held in the store reaches the file.
        bookmark.setName(name);
        save();
    }

    /** Removes the bookmarks and saves; true when any was removed. */
    public synchronized boolean delete(List entries) {
        // removeAll uses equals, which HistoryEntry does not override, so pass the entries this
        // store handed out.
        boolean removed = items().removeAll(entries);
        if (removed) {
            save();
        }
        return removed;
    }

    /** Removes every bookmark and saves; true when there were any. */
    public synchronized boolean deleteAll() {
        boolean any = !items().isEmpty();
        items().clear();
        // Saves even when already empty, writing an empty list.
        save();
        return any;
    }

    /** Same as deleteAll. */
    public void clearAll() {
        // Not synchronized itself; deleteAll takes the lock.
        deleteAll();
    }
}

package t3.dataman.history;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import t3.utils.SettingsPaths;

/**
 * A history kept in a settings file: newest entry first, one entry per text, at most
 * {@link #MAX_ITEMS}. Subclasses name the file and key and turn the raw maps into entries.
 */
public abstract class HistoryStore {
    /** The most entries a history keeps. */
    public static final int MAX_ITEMS = 100;
    /**
     * Null until items() first loads it; after that it holds the normalized list that save()
     * writes.
     */
    private List<HistoryEntry> items;

    /** The key of the entry list in the file. */
    protected abstract String getHistoryKey();

    /** The name of the file in the settings folder. */
    protected abstract String getFileName();

    /** The entries of the file, or null when there are none. */
    protected abstract List loadItems();

    /** The raw entry maps of the file, or null when it is missing. */
    protected List readRawItems() {
        return EntryFiles.read(getSettingsPath(), getHistoryKey());
    }

    /** The file of this history. */
    protected Path getSettingsPath() {
        return SettingsPaths.resolve(getFileName());
    }

    /** Newest first, the newest of equal texts only, at most MAX_ITEMS. */
    protected List<HistoryEntry> normalize(List<HistoryEntry> entries) {
        List<HistoryEntry> result = new ArrayList<>();
        for (HistoryEntry entry : EntryFiles.newestFirst(entries)) {
            // Entries are taken in newest-first order, so the first of equal texts kept is the
            // newest. Once MAX_ITEMS texts are kept, the rest are skipped: with 101 distinct
            // texts, the oldest is dropped.
            if (result.size() < MAX_ITEMS && result.stream().noneMatch(e -> Objects.equals(e.getText(), entry.getText()))) {
                result.add(entry);
            }
        }
        return result;
    }

    private List<HistoryEntry> items() {
        if (items == null) {
            List loaded = loadItems();
            // The list is copied so that deleteItems and clear never change the list loadItems
            // returned. A null result becomes an empty history.
            items = loaded == null ? new ArrayList<>() : new ArrayList<>(loaded);
        }
        return items;
    }

    private void save() {
        EntryFiles.write(getSettingsPath(), getHistoryKey(), items);
    }

    /** Records the entry as the newest and saves. */
    public synchronized void add(HistoryEntry entry) {
        // The new entry is appended and then normalize replaces the whole list. This drops an
        // older entry with the same text and keeps the cap.
        List<HistoryEntry> all = new ArrayList<>(items());
        all.add(entry);
        items = normalize(all);
        save();
    }

    /** The entries whose text contains the search text (ignoring case), newest first. */
    public synchronized List<HistoryEntry> findItems(String text) {
        return EntryFiles.search(items(), text);
    }

    /** Removes the entries and saves; true when any was removed. */
    public synchronized boolean deleteItems(List<HistoryEntry> entries) {
        // Matching goes by HistoryEntry.equals. The file is written only when something was
        // removed.
        boolean removed = items().removeAll(entries);
        if (removed) {
            save();
        }
        return removed;
    }

    /** Removes every entry and saves. */
    public synchronized void clear() {
        // Saves even when the history was already empty.
        items().clear();
        save();
    }
}

package t3.dataman.history;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * Reads and writes the entry lists of the history and bookmark stores: a JSON object whose one
 * key holds the list of entry maps.
 */
final class EntryFiles {
    /** Whole numbers are read as Long, as the stores expect for timestamps. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setPrettyPrinting().create();

    private EntryFiles() {
    }

    /** The raw entry maps under the key, or null when the file is missing or unreadable. */
    static List read(Path file, String key) {
        if (!Files.exists(file)) {
            return null;
        }
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map map = GSON.fromJson(in, Map.class);
            // An empty file parses to null; a missing key or a value that is not a list also gives
            // null, as a missing file does.
            Object items = map == null ? null : map.get(key);
            return items instanceof List ? (List) items : null;
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Unable to read {}", file);
            return null;
        }
    }

    /** Writes the entries under the key. */
    static void write(Path file, String key, List<HistoryEntry> entries) {
        try {
            // The directory is created first, so a save works when the settings directory does not
            // exist yet.
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                // Rewrites the whole file; entries keep their list order.
                GSON.toJson(Map.of(key, entries.stream().map(HistoryEntry::toMap).collect(Collectors.toList())), out);
            }
        } catch (IOException e) {
            // Failures are only logged; the caller's entries in memory stay as they are.
            Logger.error(e, "Unable to write {}", file);
        }
    }

    /** Newest first; entries without a timestamp last. */
    static List<HistoryEntry> newestFirst(List<HistoryEntry> entries) {
        List<HistoryEntry> sorted = new ArrayList<>(entries);
        // E.g. timestamps 5, null, 9 sort to 9, 5, null. The sort is stable, so equal timestamps
        // keep their order.
        sorted.sort(Comparator.comparing(HistoryEntry::getTimestamp, Comparator.nullsLast(Comparator.reverseOrder())));
        return sorted;
    }

    /** The entries whose text or name contains the search text, ignoring case. */
    static List<HistoryEntry> search(List<HistoryEntry> entries, String text) {
        // Null search text becomes empty, which every non-null text or name contains, so all
        // entries with either are returned.
        String needle = text == null ? "" : text.toLowerCase(Locale.ROOT);
        return entries.stream()
                .filter(e -> contains(e.getText(), needle) || contains(e.getName(), needle))
                .collect(Collectors.toList());
    }

    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}

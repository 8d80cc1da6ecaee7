/*
 * Singleton BookmarkStore for named script bookmarks, read from script-bookmark.settings.
 * loadItems turns each raw map into a ScriptEntry, fills in blank names and normalizes the list.
 * It returns a flag that is set when a name was replaced or a timestamp was missing.
 */
package t3.dataman.intellishell;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.dataman.history.BookmarkStore;
import t3.dataman.history.HistoryEntry;
import t3.dataman.history.LoadResult;
import t3.utils.SettingsPaths;
import t3.utils.TextUtils;

public class ScriptBookmarkStore extends BookmarkStore {

	private static ScriptBookmarkStore instance;

	private ScriptBookmarkStore() {}

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static ScriptBookmarkStore getInstance() {
		if (instance == null) {
			instance = new ScriptBookmarkStore();
		}
		return instance;
	}

	@Override
	@SuppressWarnings({"Duplicates", "unchecked"})
	protected LoadResult loadItems() {
		List items = readRawItems();
		if (items == null) {
			return new LoadResult(new ArrayList<>(), false);
		}
		List<HistoryEntry> historyItems = new ArrayList<>();
		// An empty entry supplies the map keys for timestamp and name. The script text sits under
		// the entry's type, "script".
		var exemplarItem = new ScriptEntry("", null);
		int blankCount = 0;
		for (var item : items) {
			Instant timestamp = null;
			var timestampObject = ((Map) item).get(exemplarItem.getTimestampKey());
			// Only Long values are read as epoch milliseconds; anything else leaves the timestamp
			// null.
			if (timestampObject instanceof Long) {
				timestamp = Instant.ofEpochMilli((Long) timestampObject);
			}
			// A missing script becomes the text "null" through String.valueOf.
			var script = String.valueOf(((Map) item).get(exemplarItem.getType()));
			var bookmarkItem = new ScriptEntry(script, timestamp);
			var name = Objects.toString(((Map) item).get(exemplarItem.getNameKey()), null);
			// Blank names get numbered placeholders in read order, e.g. two blank entries become
			// "... Entry 1" and "... Entry 2".
			if (TextUtils.isBlank(name)) {
				blankCount++;
				name = "3T Blank Bookmark Entry " + blankCount;
			}
			bookmarkItem.setName(name);
			historyItems.add(bookmarkItem);
		}
		// Checked on the entries as read, before normalize.
		boolean missingTimestamp = historyItems.stream().anyMatch(item -> item.getTimestamp() == null);
		var result = normalize(historyItems);
		boolean adjustedBookmarks = blankCount > 0;
		if (adjustedBookmarks) {
			Logger.warn(blankCount + " blank script bookmark name converted");
		}
		return new LoadResult(result, adjustedBookmarks || missingTimestamp);
	}

	@Override
	protected Path getSettingsPath() {
		return SettingsPaths.resolve("script-bookmark.settings");
	}
}

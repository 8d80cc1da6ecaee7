/*
 * Singleton HistoryStore for script history, kept in script-history.settings under the "scripts"
 * key. loadItems rebuilds ScriptEntry objects from the raw maps and normalizes them; unlike the
 * bookmark store, entries carry no names.
 */
package t3.dataman.intellishell;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.dataman.history.HistoryEntry;
import t3.dataman.history.HistoryStore;

public class ScriptHistoryStore extends HistoryStore {

	private static ScriptHistoryStore instance;

	private ScriptHistoryStore() {}

	public static ScriptHistoryStore getInstance() {
		if (instance == null) {
			instance = new ScriptHistoryStore();
		}
		return instance;
	}

	@Override
	protected String getHistoryKey() {
		return "scripts";
	}

	@Override
	protected String getFileName() {
		return "script-history.settings";
	}

	@Override
	protected List loadItems() {
		List items = readRawItems();
		if (items == null) {
			// With no raw items this returns null, whereas the bookmark store returns an empty
			// result.
			return null;
		}
		List<HistoryEntry> historyItems = new ArrayList<>();
		var exemplarItem = new ScriptEntry("", null);
		for (var item : items) {
			Instant timestamp = null;
			var timestampObject = ((Map) item).get(exemplarItem.getTimestampKey());
			// A non-Long timestamp leaves the entry without a date.
			if (timestampObject instanceof Long) {
				timestamp = Instant.ofEpochMilli((Long) timestampObject);
			}
			var script = String.valueOf(((Map) item).get(exemplarItem.getType()));
			historyItems.add(new ScriptEntry(script, timestamp));
		}
		return normalize(historyItems);
	}
}

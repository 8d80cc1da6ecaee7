/*
 * History entry holding a script. Its type, "script", is also the map key for the script text.
 */
package t3.dataman.intellishell;

import java.time.Instant;

import t3.dataman.history.HistoryEntry;

public class ScriptEntry extends HistoryEntry {

	public ScriptEntry(String script, Instant timestamp) {
		super(script, timestamp);
	}

	@Override
	public String getType() {
		return "script";
	}
}

/*
 * Collects an operation's log entries in insertion order without duplicates. Each accepted entry
 * is also passed to the parent's log, prefixed with this operation's label, so a root's log
 * gathers messages from its whole tree. The highest severity logged picks the dialog icon.
 */
package t3.utils.background;

import com.google.common.base.Strings;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

import app.utils.docsview.Severity;
import t3.utils.gui.dialogs.IconType;

class StatusLog {
	final LinkedHashSet<LogEntry> entries;
	final Operation owner;

	StatusLog(Operation operation) {
		this.owner = operation;
		entries = new LinkedHashSet<>();
	}

	public void addEntry(LogEntry entry) {
		// nothing to report?
		if (Strings.isNullOrEmpty(entry.message) && entry.severity.severity < Severity.WARNING.severity) {
			return;
		}

		entries.add(entry);
		if (owner.parent != null) {
			owner.parent.statusLog.addEntry(new LogEntry(String.format("%s - %s", owner.label, entry.message), entry.severity));
		}
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public Stream<LogEntry> stream() {
		return entries.stream();
	}
	
	public Severity maxSeverity() {
		// An empty log counts as NORMAL.
		return stream()
				.map(entry -> entry.severity)
				.distinct()
				.max(Comparator.comparingInt((severity) -> severity.severity))
				.orElse(Severity.NORMAL);
	}

	public IconType getIconType() {
		switch (maxSeverity()) {
			case ERROR:
				return IconType.ERROR;
			
			case WARNING:
				return IconType.WARNING;
		
			default:
				return IconType.INFORMATION;
		}
	}
}

/*
 * Holds one status-log message with its severity and creation time. Equality and hashing ignore
 * the time, so a set of entries keeps only one copy of the same text at the same severity.
 */
package t3.utils.background;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Date;

import app.utils.docsview.Severity;

class LogEntry {
	final Instant timestamp = Instant.now();
	final String message;
	final Severity severity;

	public LogEntry(String message, Severity severity) {
		// A null message becomes empty, so equals and hashCode can use it without a null check.
		this.message = Strings.nullToEmpty(message);
		this.severity = severity;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LogEntry e = (LogEntry) o;

		if (!message.equals(e.message)) {
			return false;
		}
		return severity == e.severity;
	}

	@Override
	public int hashCode() {
		int result = message.hashCode();
		result = 31 * result + severity.hashCode();
		return result;
	}
	
	public boolean isWarning() {
		return severity == Severity.WARNING;
	}
	
	public String toDisplayString() {
		return String.format("%s:  %s", Date.from(timestamp), message);
	}
}

package app.utils.docsview;

/**
 * How serious a status message is; a higher {@link #severity} is more serious.
 */
public enum Severity {
    /**
     * Ranks rise with seriousness; ResultsView prefixes output lines with any but NORMAL.
     */
    NORMAL(0),
    WARNING(1),
    ERROR(2);

    /** The rank used to compare severities. */
    public final int severity;

    Severity(int severity) {
        this.severity = severity;
    }
}

package t3.utils.export;

/** The choices of an export of results: what to export and where to write it. */
public class ExportOptions {
    private final ExportType type;
    /**
     * Both values are fixed at construction; there are no setters.
     */
    private final String file;

    public ExportOptions(ExportType type, String file) {
        this.type = type;
        this.file = file;
    }

    public ExportType getType() {
        return type;
    }

    public String getFile() {
        return file;
    }
}

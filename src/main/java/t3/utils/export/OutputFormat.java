package t3.utils.export;

/**
 * How exported documents are laid out: the three JSON flavours, and a BSON dump as a folder of
 * files or one archive.
 */
public enum OutputFormat {
    /**
     * The JSON_ constants are the flavours a JsonOptions takes. The BSON_ constants are the two
     * dump layouts.
     */
    JSON_MONGO_SHELL("Mongo shell JSON"),
    JSON_SIMPLE_MULTILINE("Simple JSON (multi-line)"),
    JSON_MONGOEXPORT("mongoexport JSON (one line per document)"),
    BSON_FOLDER("BSON - folder of files"),
    BSON_ARCHIVE("BSON - archive file");

    /** The name shown to the user. */
    public final String userFriendlyString;

    OutputFormat(String userFriendlyString) {
        this.userFriendlyString = userFriendlyString;
    }
}

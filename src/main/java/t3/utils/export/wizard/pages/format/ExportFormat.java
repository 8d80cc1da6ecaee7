package t3.utils.export.wizard.pages.format;

/**
 * What an export produces: a JSON, CSV or SQL file, a mongodump, or a copy into a collection.
 */
public enum ExportFormat {
    JSON("JSON"),
    CSV("CSV"),
    SQL("SQL"),
    MONGODUMP("BSON - mongodump"),
    COLLECTION("Another collection");

    /**
     * Text shown to the user for the format; the constant's name, not this title, identifies the
     * format.
     */
    private final String descriptionTitle;

    ExportFormat(String descriptionTitle) {
        this.descriptionTitle = descriptionTitle;
    }

    /** The title shown for the format. */
    public String getDescriptionTitle() {
        return descriptionTitle;
    }
}

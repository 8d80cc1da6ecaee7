package t3.utils.export.formatoptions;

import t3.utils.export.OutputFormat;

/**
 * How a JSON export is written: the flavour, as one array, or with commas between documents.
 */
public class JsonOptions {

    public final OutputFormat format;
    /**
     * Both switches start false. Only the format is fixed at construction.
     */
    public boolean exportAsArray;
    public boolean commasBetweenDocuments;

    public JsonOptions(OutputFormat format) {
        this.format = format;
    }
}

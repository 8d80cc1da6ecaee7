package t3.utils.export.wizard.config;

import t3.utils.export.target.CollectionTarget;
import t3.utils.export.wizard.pages.format.ExportFormat;

/**
 * The choices of an export run that apply to all its units: the format and, for a copy, the
 * target collection.
 */
public class ExportConfiguration {

    private final ExportFormat format;
    private final CollectionTarget targetCollection;

    /**
     * ExportWizardState always passes a target, even for formats that write files.
     */
    public ExportConfiguration(ExportFormat format, CollectionTarget targetCollection) {
        this.format = format;
        this.targetCollection = targetCollection;
    }

    public ExportFormat getFormat() {
        return format;
    }

    public CollectionTarget getTargetCollection() {
        return targetCollection;
    }
}

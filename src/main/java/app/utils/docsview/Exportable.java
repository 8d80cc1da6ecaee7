package app.utils.docsview;

import t3.utils.export.ExportOptions;

/** A view whose results can be exported. */
public interface Exportable {
    /** Starts an export of the view's results. */
    void exportResults();

    /** Exports the view's results with the given options. */
    void applyExport(ExportOptions options);
}

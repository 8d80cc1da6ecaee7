/*
 * When the viewer's format combo changes, this listener maps the chosen index to an export format
 * and regenerates the text through the dialog's exporter function. It shows the new text, then
 * saves the choice as the preferred JSON view format. It reads and writes the dialog's
 * package-visible exportFormat and exporter fields.
 */
package t3.utils.jsonview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.settings.SettingsStore;
import t3.utils.export.ExportFormat;

class ExportFormatListener extends SelectionAdapter {
    final Combo combo;
    final JsonDocViewerDialog dialog;

    ExportFormatListener(JsonDocViewerDialog dialog, Combo combo) {
        super();
        this.dialog = dialog;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Without an exporter there is nothing to regenerate, so the selection is ignored and the
        // stored setting is left untouched.
        if (dialog.exporter == null) return;
        // Indices follow the order the items were added in createButtonsForButtonBar: 0 is shell,
        // 1 is simple and 2 is mongoexport; any other index, such as -1 with nothing selected,
        // falls back to the Mongo shell format.
        if (combo.getSelectionIndex() == 0) {
            dialog.exportFormat = ExportFormat.JSON_MONGO_SHELL;
        }
        else if (combo.getSelectionIndex() == 1) {
            dialog.exportFormat = ExportFormat.JSON_SIMPLE_MULTILINE;
        }
        else if (combo.getSelectionIndex() == 2) {
            dialog.exportFormat = ExportFormat.JSON_MONGOEXPORT;
        }
        else {
            dialog.exportFormat = ExportFormat.JSON_MONGO_SHELL;
        }
        String formattedDocs = (String)dialog.exporter.apply(dialog.exportFormat);
        dialog.setText(formattedDocs);
        SettingsStore.getInstance().setJsonViewFormat(dialog.exportFormat);
        SettingsStore.getInstance().save();
    }
}

/*
 * Shows a summary of the export and the options of the chosen format, writing each edit straight
 * into the shared ExportWizardState. createPageContent only keeps the parent composite. Each time
 * the page becomes visible, setVisible throws away the old widgets and build creates them again
 * from the current state, so a format picked earlier is reflected. The output folder row appears
 * for every format except COLLECTION, and isPageComplete asks for a folder only in that case.
 */
package t3.utils.export.wizard.page;

import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.OutputFormat;
import t3.utils.export.items.ExportableItem;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * The output page: what is exported, the output folder and the format's options (JSON flavour,
 * array, commas; BSON folder or archive, gzip; how copied documents meet existing ones). The
 * options are built each time the page shows, for the format chosen by then.
 */
public class NavigablePage extends BaseWizardPage {

    protected final ExportWizardState wizardData;
    private Composite content;

    public NavigablePage(ExportWizardState wizardData) {
        super("export_query_page");
        this.wizardData = wizardData;
        setTitle("Export options");
        setDescription("Choose where and how to export");
    }

    @Override
    public void createPageContent(Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        // Kept so setVisible can rebuild the page; setVisible relies on this having run first.
        content = parent;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Disposing before build stops a second set of rows from stacking under the old ones;
            // layout(true, true) then sizes the new widgets.
            for (Control c : content.getChildren()) {
                c.dispose();
            }
            build(content);
            content.layout(true, true);
        }
        super.setVisible(visible);
    }

    private void build(Composite parent) {
        Composite grid = new Composite(parent, SWT.NONE);
        // Three columns: a label, then either a field spanning the other two or a text and Browse
        // button for the folder. Checkboxes span all three.
        grid.setLayout(new GridLayout(3, false));
        grid.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        label(grid, "Export:");
        // Items are joined with ", "; non-ExportableItem entries fall back to toString.
        label(grid, wizardData.exportedItems.stream().map(i -> i instanceof ExportableItem
            ? describe((ExportableItem) i) : i.toString()).collect(Collectors.joining(", ")), 2);
        label(grid, "Format:");
        label(grid, wizardData.format.getDescriptionTitle(), 2);
        if (wizardData.format != ExportFormat.COLLECTION) {
            label(grid, "Output folder:");
            Text path = new Text(grid, SWT.BORDER);
            path.setText(wizardData.outputPath);
            path.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            path.addListener(SWT.Modify, e -> {
                wizardData.outputPath = path.getText();
                getContainer().updateButtons();
            });
            Button browse = new Button(grid, SWT.PUSH);
            browse.setText("Browse...");
            // Choosing a folder sets the text field, whose Modify listener then stores it in
            // outputPath. Cancelling the dialog returns null and leaves the path as it was.
            browse.addListener(SWT.Selection, e -> {
                DirectoryDialog d = new DirectoryDialog(getShell());
                d.setFilterPath(path.getText());
                String dir = d.open();
                if (dir != null) {
                    path.setText(dir);
                }
            });
        }
        switch (wizardData.format) {
            case JSON:
                Combo flavour = combo(grid, "JSON flavour:");
                for (OutputFormat f : new OutputFormat[] { OutputFormat.JSON_MONGO_SHELL,
                    OutputFormat.JSON_SIMPLE_MULTILINE, OutputFormat.JSON_MONGOEXPORT }) {
                    flavour.add(f.userFriendlyString);
                    // Each entry keeps its OutputFormat as data under its own shown text, so the
                    // selection listener maps the chosen text back to the value.
                    flavour.setData(f.userFriendlyString, f);
                }
                flavour.setText(wizardData.jsonFormat.userFriendlyString);
                flavour.addListener(SWT.Selection, e -> wizardData.jsonFormat = (OutputFormat) flavour.getData(flavour.getText()));
                check(grid, "Export as an array", wizardData.exportAsArray, b -> wizardData.exportAsArray = b);
                check(grid, "Commas between documents", wizardData.commasBetweenDocuments,
                    b -> wizardData.commasBetweenDocuments = b);
                break;
            case MONGODUMP:
                // The checkbox is ticked only for BSON_ARCHIVE; unticking stores BSON_FOLDER.
                check(grid, "One archive file instead of a folder", wizardData.bsonLayout == OutputFormat.BSON_ARCHIVE,
                    b -> wizardData.bsonLayout = b ? OutputFormat.BSON_ARCHIVE : OutputFormat.BSON_FOLDER);
                check(grid, "Compress (gzip)", wizardData.gzip, b -> wizardData.gzip = b);
                break;
            case COLLECTION:
                Combo mode = combo(grid, "Existing documents:");
                for (DocumentInsertionMode m : DocumentInsertionMode.values()) {
                    // Entries are the enum constant names, which valueOf turns back into the mode
                    // on selection.
                    mode.add(m.name());
                }
                mode.setText(wizardData.insertionMode.name());
                mode.addListener(SWT.Selection, e -> wizardData.insertionMode = DocumentInsertionMode.valueOf(mode.getText()));
                break;
            default:
        }
    }

    /**
     * Gives "db.c" when the collection is "c" in database "db", just "db" when only a database is
     * set, and "all databases" when both are null.
     */
    private static String describe(ExportableItem item) {
        return item.getCollection() != null ? item.getDatabase() + "." + item.getCollection()
            : item.getDatabase() != null ? item.getDatabase() : "all databases";
    }

    private static void label(Composite parent, String text) {
        label(parent, text, 1);
    }

    private static void label(Composite parent, String text, int span) {
        Label l = new Label(parent, SWT.WRAP);
        l.setText(text);
        // Only labels spanning more than one column grab spare width.
        l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, span > 1, false, span, 1));
    }

    private static Combo combo(Composite parent, String text) {
        label(parent, text);
        Combo c = new Combo(parent, SWT.READ_ONLY);
        c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return c;
    }

    private static void check(Composite parent, String text, boolean value, java.util.function.Consumer<Boolean> onChange) {
        Button b = new Button(parent, SWT.CHECK);
        b.setText(text);
        b.setSelection(value);
        // Spans all three columns so each checkbox takes a full row.
        b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        b.addListener(SWT.Selection, e -> onChange.accept(b.getSelection()));
    }

    @Override
    public boolean isPageComplete() {
        // Needs at least one item, and a folder unless the export is a copy; a path of only spaces
        // counts as missing.
        return !wizardData.exportedItems.isEmpty()
            && (wizardData.format == ExportFormat.COLLECTION || !wizardData.outputPath.isBlank()) && isCurrentPage();
    }
}

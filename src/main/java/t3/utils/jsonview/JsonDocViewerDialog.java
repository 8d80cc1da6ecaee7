/*
 * Shows JSON read-only in a modeless, resizable, maximizable window whose open does not block.
 * With the three-argument constructor, a combo in the button bar switches the export format;
 * ExportFormatListener then regenerates the text through the exporter function and stores the
 * choice. Text can be set before or after the editor is built, since refreshEditor applies the
 * stored text once it exists.
 */
package t3.utils.jsonview;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactories;
import t3.utils.export.ExportFormat;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.editor.SyntaxMode;
import t3.utils.editor.StyledTextEditor;

public class JsonDocViewerDialog extends BaseDialog {
    private StyledTextEditor editor = null;
    private String text = null;
    private String title = "";
    /**
     * Package-visible so ExportFormatListener can update it; the default is the Mongo shell
     * format.
     */
    ExportFormat  exportFormat = ExportFormat.JSON_MONGO_SHELL;
    /**
     * Set true only by the exporter constructor; the combo appears only if this is true and
     * exporter is non-null.
     */
    private boolean hasExporter = false;
    /**
     * Raw Function applied to an ExportFormat; ExportFormatListener casts its result to the String
     * shown.
     */
    Function exporter;

    public JsonDocViewerDialog(Shell shell, ExportFormat initialFormat, Function exporter) {
        // Runs the one-argument constructor first so the shell style and non-blocking open apply
        // here too.
        this(shell);
        hasExporter = true;
        this.exportFormat = initialFormat;
        this.exporter = exporter;
    }

    public JsonDocViewerDialog(Shell shell) {
        super(shell);
        setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.MODELESS | SWT.RESIZE);
        setBlockOnOpen(false);
        setDialogSettingsPrefix("JsonDocViewerDialog_");
    }

    @Override
    public int open() {
        int rc = super.open();
        // With blocking off, super.open returns at once; on OK the new shell is brought to the
        // front.
        if (rc == OK) {
            getShell().setActive();
        }
        return rc;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite area = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 5;
        gl.marginWidth = 5;
        gl.horizontalSpacing = 5;
        gl.verticalSpacing = 5;
        area.setLayout(gl);

        editor = new StyledTextEditor(area, SWT.BORDER, SyntaxMode.JAVA_JSON, StyledTextEditor.FLAG_FIND_REPLACE | StyledTextEditor.FLAG_READ_ONLY);
        GridData g = new GridData(GridData.FILL_BOTH);
        g.heightHint = editor.getLineHeight() * 20;    // make 20 lines high.
        g.widthHint = 640;
        editor.setLayoutData(g);
        refreshEditor();
        // The caret is placed at the start so the document shows from the top.
        editor.setSelection(0, 0);
        return area;
    }


    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        buttonBar.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());
        return buttonBar;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (hasExporter && exporter != null) {
            GridLayout gl = (GridLayout)parent.getLayout();
            // The bar's GridLayout needs one more column for the combo, since it is not created
            // through createButton.
            gl.numColumns ++;
            Combo combo = WidgetFactories.COMBO.create(parent);
            GridData gf = GridDataBuilder.create()
                    .grab(false, false)
                    .align(SWT.FILL, SWT.CENTER)
                    .build();
            combo.setLayoutData(gf);
            combo.add("JSON: Mongo Shell Format");
            combo.add("JSON: Simple Format");
            combo.add("JSON: Mongoexport Format");
            // Any format other than shell or simple, mongoexport included, selects index 2; the
            // indices match ExportFormatListener's mapping.
            if (exportFormat == ExportFormat.JSON_MONGO_SHELL) {
                combo.select(0);
            }
            else if (exportFormat == ExportFormat.JSON_SIMPLE_MULTILINE) {
                combo.select(1);
            }
            else {
                combo.select(2);
            }
            combo.addSelectionListener(new ExportFormatListener(this, combo));
            addButtonBarFiller(parent);
        }
        // The only button is OK, labelled Close, and there is no Cancel.
        createButton(parent, IDialogConstants.OK_ID, "Close", true);

    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // Store the current shell size as the minimum size
        Shell shell = getShell();
        shell.setMinimumSize(shell.getSize());
    }

    public void setText(String doc) {
        if (null == doc) return;

        this.text = doc;
        refreshEditor();
    }

    private void refreshEditor() {
        if (null != editor && null != text) {
            editor.setText(text);
        }
    }

    public String getText() {
        return editor.getText();
    }
}

/*
 * Edits JSON text in a syntax-highlighted editor with find/replace and undo. Callers set the
 * title, OK label and text, then open the dialog; setText may come before or after the editor
 * exists because refreshEditor copies the stored text once createDialogArea builds it. The
 * Validate and Format buttons, the context menu items and the keyboard shortcuts all lead to
 * validate and formatText. Validation errors are reported in a message and the caret moves to the
 * error offset. getText reads the live editor, so it needs createDialogArea to have run.
 */
package t3.utils.jsonview;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import app.utils.docsview.KeyBindingMap;
import t3.utils.settings.SettingsStore;
import t3.utils.swt.CommentToggler;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.gui.TextActions;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.editor.SyntaxMode;
import t3.utils.editor.text.JsonFormatter;
import t3.utils.editor.StyledTextEditor;

public class JsonDocEditorDialog extends BaseDialog {
    /**
     * Stays null until createDialogArea runs; refreshEditor relies on that to tell whether the
     * text can be applied yet.
     */
    private StyledTextEditor editor = null;
    /**
     * Holds the last non-null document passed to setText, so it can be applied when the editor is
     * created later.
     */
    private String text = null;
    private JsonValidator validator;
    /**
     * Selection offsets applied once the text is loaded, then scrolled into view.
     */
    private int selectionStart;
    private int selectionEnd;

    private String title = "";
    protected String okLabel = IDialogConstants.OK_LABEL;

    /**
     * Custom button ids routed by buttonPressed; the format id is protected so subclasses can
     * refer to it.
     */
    protected static final int FORMAT_BUTTON_ID = 100;
    private static final int VALIDATE_BUTTON_ID = 101;

    public JsonDocEditorDialog(Shell shell, JsonValidator validator, int selectionStart, int selectionEnd) {
        super(shell);
        this.validator = validator;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        // Distinct from the viewer dialog's prefix, so the two dialogs keep separate stored
        // settings.
        setDialogSettingsPrefix("JsonDocEditorDialog_");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title is read only here, when the shell is configured, so setTitle must be called
        // before open to take effect.
        newShell.setText(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOkLabel(String okLabel) {
        this.okLabel = okLabel;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create()
                .columns(1)
                .equalWidth(false)
                .margins(5, 5)
                .spacing(5, 5)
                .build());

        // Unlike the viewer, no read-only flag is passed, so the text is editable, and undo is
        // enabled.
        editor = new StyledTextEditor(area, SWT.BORDER, SyntaxMode.JAVA_JSON, StyledTextEditor.FLAG_FIND_REPLACE | StyledTextEditor.FLAG_UNDO);
        editor.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(640, DialogSizes.fitHeight(editor.getLineHeight() * 20))
                .build());

        // The text is loaded first so the stored selection offsets refer to it, and only then is
        // the selection revealed.
        refreshEditor();
        editor.setSelection(selectionStart, selectionEnd);
        editor.revealSelection();
        // The key handler and context menu attach to the editor's widget, so they must follow its
        // creation.
        installKeyHandler();
        attachContextMenu();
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

    /**
     * Adds Validate and Format buttons to the button bar.
     *
     * @param parent The button bar control to which the buttons will be added
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, VALIDATE_BUTTON_ID, "Validate", false);
        createButton(parent, FORMAT_BUTTON_ID, "Format JSON", false);
        // The filler sits between the Validate/Format pair and OK/Cancel.
        addButtonBarFiller(parent);
        createButton(parent, IDialogConstants.OK_ID, okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Handles the Validate and Format buttons; other buttons get the default handling.
     *
     * @param buttonId The id of the button that was pressed.
     */
    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == VALIDATE_BUTTON_ID) {
            // A message appears only on success; on failure validate has already shown the error.
            if (validate(editor.getText())) {
                DialogUtils.showMessage(getShell(), "JSON Validation",
                        "The text contains valid JSON.");
            }
        } else if (buttonId == FORMAT_BUTTON_ID) {
            formatText();
        } else {
            // Other ids, such as OK and Cancel, get the inherited handling.
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Formats the JSON text.
     *
     * This method is called when the Format button is pressed.
     * It validates the JSON in the editor and formats it.
     */
    final void formatText() {
        // Validation runs first, so an invalid document is never formatted and its text stays
        // unchanged.
        String text = editor.getText();

        if (!validate(text)) {
            return;
        }
        // Format options are read from the settings store on each call, so changed settings apply
        // to the next format.
        String formatted = JsonFormatter.format(text, SettingsStore.getInstance().getJsonFormatOptions());
        editor.replaceText(formatted, false);
        return;
    }

    /**
     * Returns true only when the validator reports valid. A thrown JsonValidationException is
     * shown with its line and column, the caret is moved to its offset, and false is returned. A
     * plain false from the validator yields false with no message.
     */
    private boolean validate(String text) {
        boolean valid = false;
        try {
            valid = validator.validateJson(text);
        } catch (JsonValidationException e) {
            DialogUtils.showMessage(getShell(), "JSON Validation",
                e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
            editor.setSelection(e.getOffset(), e.getOffset());
            // Focusing the widget makes the caret at the error position visible to the user.
            editor.getViewer().getTextWidget().setFocus();
        }
        return valid;
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();

        // Store the current shell size as the minimum size
        Shell shell = getShell();
        // The minimum is the first computed size, so the dialog can grow but never shrink below
        // its initial layout.
        shell.setMinimumSize(shell.getSize());
    }

    public void setText(String doc) {
        // A null argument is ignored and leaves any earlier text in place.
        if (null == doc) return;

        this.text = doc;
        refreshEditor();
    }

    private void refreshEditor() {
        // Both checks are needed: setText may run before the editor exists, and createDialogArea
        // runs this even if no text was ever set.
        if (null != editor && null != text) {
            editor.setText(text);
        }
    }

    public String getText() {
        return editor.getText();
    }

    private void attachContextMenu() {
        Menu contextMenu = editor.getContextMenu();
        // One listener is added here and adds its items each time the menu is shown.
        contextMenu.addMenuListener(new EditorMenuListener(this, contextMenu));
    }

    final void commentLine() {
        CommentToggler.toggleLineComment(editor.getViewer().getTextWidget(), "//");
    }

    private KeyBindingMap createKeyBindings() {
        KeyBindingMap keyBindingMap = new KeyBindingMap();
        // SWT reports letter keys as lowercase key codes, hence 'l' rather than 'L'.
        keyBindingMap.bind(SWT.MOD1 | SWT.MOD3, 'l').perform(this::formatText);
        // The slash key matches the MOD1+/ accelerator of the comment menu item.
        keyBindingMap.bind(SWT.MOD1, '/').perform(this::commentLine);
        // Tab indents the selected lines when there is a selection, and otherwise inserts a tab.
        keyBindingMap.bindKey(SWT.TAB).perform(() -> {
            if (hasSelection()) {
                indentSelection();
            }
            else {
                insertTab();
            }
        });

        // Shift+Tab (MOD2) unindents the selected lines, or the current line when nothing is
        // selected.
        keyBindingMap.bind(SWT.MOD2, SWT.TAB).perform(() -> {
            if (hasSelection()) {
                unindentSelection();
            } else {
                unindentLine();
            }
        });
        return keyBindingMap;
    }

    private void installKeyHandler() {
        KeyBindingMap keyMap = createKeyBindings();
        // A verify key listener sees keys before the widget acts on them; clearing doit stops the
        // default action, such as inserting a literal tab after the binding has indented.
        editor.getViewer().getTextWidget().addVerifyKeyListener((e) -> {
            if (keyMap.handle(e.keyCode, e.stateMask))
                e.doit = false;
        });
    }

    private boolean hasSelection() {
        // A selection counts only when it covers text, so a bare caret is treated as no selection.
        return !editor.getViewer().getTextWidget().getSelectionText().isEmpty();
    }

    private void insertTab() {
        TextActions.insertTab(editor.getViewer().getTextWidget());
    }

    private void indentSelection() {
        TextActions.indentLines(editor.getViewer().getTextWidget());
    }

    private void unindentLine() {
        TextActions.unindentLine(editor.getViewer().getTextWidget());
    }

    private void unindentSelection() {
        TextActions.unindentLines(editor.getViewer().getTextWidget());
    }
}

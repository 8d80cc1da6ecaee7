package t3.dataman.mongodb.valuerange;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.cells.editors.ChoiceValueEditor;
import t3.utils.docsview.cells.editors.TextValueEditor;
import t3.utils.docsview.cells.editors.ValueEditor;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swtutil.WidgetUtils;

/**
 * A typed value input: a type button (its menu switches the type, converting the value) and the
 * editor of the value. Subclasses add to the layout in {@link #setTypeAndValue}; build one with
 * its create method, which calls {@link #initialize()} after construction.
 */
public abstract class ValueEditorBase extends Composite implements StatefulComponent
{
    /** The types offered in the type menu. */
    static final List<FieldType> supportedTypes = List.of(FieldType.STRING, FieldType.NUMBER, FieldType.INT32,
        FieldType.INT64, FieldType.DECIMAL128, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID);

    final EditorOwner owner;
    final ValueRangeCallbacks callbacks;
    private final FieldType initialType;
    private final Object initialValue;
    protected ValueEditor inputEditor;
    private FieldNode inputDocument;
    private Button typeButton;

    protected ValueEditorBase(Composite parent, EditorOwner owner, FieldType fieldType, Object fieldValue,
        ValueRangeCallbacks callbacks)
    {
        super(parent, SWT.NONE);
        this.owner = owner;
        this.callbacks = callbacks;
        this.initialType = fieldType;
        this.initialValue = fieldValue;
    }

    /** Builds the layout and the editors of the initial type and value. */
    protected void initialize()
    {
        buildLayout();
        setTypeAndValue(initialType, initialValue);
    }

    /** Sets the layout of the editor. */
    protected abstract void buildLayout();

    /** Rebuilds the type button and the value editor for the type and value. */
    protected void setTypeAndValue(FieldType fieldType, Object inputValue)
    {
        // Each rebuild disposes the previous button, its menu and the editor first, so only one
        // button and one value editor are ever present. The menu is disposed on its own, before
        // the button.
        if (typeButton != null) {
            typeButton.getMenu().dispose();
            typeButton.dispose();
        }
        if (inputEditor != null) {
            inputEditor.dispose();
        }
        // The node's name stays empty. It only carries the type and the current value.
        inputDocument = new FieldNode("", fieldType, inputValue);
        typeButton = new Button(this, SWT.PUSH);
        typeButton.setText(fieldType.name());
        Menu menu = new Menu(typeButton);
        for (FieldType t : supportedTypes) {
            MenuItem mi = new MenuItem(menu, SWT.RADIO);
            mi.setText(t.name());
            // The radio mark starts on the current type.
            mi.setSelection(t == fieldType);
            mi.addListener(SWT.Selection, e -> {
                // A radio item fires Selection both when it is checked and when it is unchecked.
                // Only the newly checked item reacts, and only when its type differs from the
                // current one.
                if (mi.getSelection() && t != inputDocument.getFieldType()) {
                    // The rebuild is deferred because updateType disposes this menu, which is
                    // still dispatching the event. The isDisposed check covers the editor being
                    // closed before the deferred call runs.
                    getDisplay().asyncExec(() -> {
                        if (!isDisposed()) {
                            updateType(t);
                        }
                    });
                }
            });
        }
        typeButton.setMenu(menu);
        typeButton.addSelectionListener(new MenuOpenListener(this, menu));
        typeButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

        // The editor is created after the button, so it comes after the button among the children
        // in the layout.
        inputEditor = ValueEditorFactory.create(fieldType, this);
        inputEditor.setValue(inputValue);
        // Only text and choice editors report edits; these are the only kinds the factory makes.
        if (inputEditor instanceof TextValueEditor) {
            TextValueEditor text = (TextValueEditor) inputEditor;
            text.getText().addModifyListener(e -> inputChanged());
            text.getText().addKeyListener(new KeyTriggerListener(this));
        }
        else if (inputEditor instanceof ChoiceValueEditor) {
            ((ChoiceValueEditor) inputEditor).addModifyListener(e -> inputChanged());
        }
        inputEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        inputEditor.setInitialValue(inputValue);
    }

    private void inputChanged()
    {
        // The value is stored before the state and callbacks run, so they see the edited value.
        inputDocument.setValue(inputEditor.getValue());
        refreshState();
        callbacks.onValueChanged();
    }

    /** Switches to another type, converting the value (the type's default when it does not convert). */
    protected void updateType(FieldType newType)
    {
        // The conversion starts from the last edited value. A value that does not convert falls
        // back to the type's default, so the new editor always gets a value.
        Object value = ValueUtils.convert(inputDocument.getFieldType(), inputDocument.getValue(), newType);
        if (value == null) {
            value = ValueUtils.getDefaultValue(newType);
        }
        setTypeAndValue(newType, value);
        // The new controls replace the old ones and need to be sized and placed.
        layout(true, true);
        refreshState();
        callbacks.onValueChanged();
    }

    /** The input's type and value (the value is null while the input does not convert). */
    public FieldNode getInputDocument()
    {
        return inputDocument;
    }

    /** Keeps the editor's current state for a later restore. */
    void refreshState()
    {
        notifyStateChanged();
    }

    /** Gives the inner controls the editor's background. */
    void applyBackground()
    {
        // Needs initialize to have run; before that, the button and the editor are null.
        typeButton.setBackground(getBackground());
        inputEditor.setBackground(getBackground());
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The inner controls can be disposed or not yet built when this is called, so each one is
        // checked first.
        if (!WidgetUtils.isDisposed(inputEditor)) {
            inputEditor.setEnabled(enabled);
        }
        if (!WidgetUtils.isDisposed(typeButton)) {
            typeButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }
}

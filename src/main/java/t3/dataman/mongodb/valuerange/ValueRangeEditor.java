package t3.dataman.mongodb.valuerange;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.docsview.cells.editors.ChoiceValueEditor;
import t3.utils.docsview.cells.editors.TextValueEditor;
import t3.utils.docsview.cells.editors.ValueEditor;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.state.StateContext;
import t3.utils.state.StateData;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swtutil.WidgetUtils;

/**
 * ValueRangeEditor represents a ValueRange input. The inherited editor holds the "from" value, whose
 * document-representation is gathered using the method {@link #getInputDocument()}.
 * 
 * Additionally there is a "to"-value-field, and the method {@link #saveState()} returns both values together
 * with the input type.
 */
public final class ValueRangeEditor extends ValueEditorBase 
{
	/** The "to" - value. */
	FieldNode valueDocument;

	/** The value editor for the "to" - value. */
	private ValueEditor valueEditor;

	/** The separator label between the two values. */
	private Label separatorLabel;

	/**
	 * Must match the type returned by ValueRangeData.getType(), which repeats this literal.
	 */
	private final static String TYPE_NAME = "ValueRangeInput"; 

	/**
	 * Create a new instance of the value editor.
	 *
	 * @param parent       The parent composite.
	 * @param owner        The owner.
	 * @param fieldType    The field type.
	 * @param fieldValue   The value.
	 * @param callbacks    The callbacks implementation.
	 *
	 * @return the value range editor
	 */
	public static ValueRangeEditor create(Composite parent, EditorOwner owner, FieldType fieldType, Object fieldValue, ValueRangeCallbacks callbacks) 
	{
		ValueRangeEditor editor = new ValueRangeEditor(parent, owner, fieldType, fieldValue, callbacks);
		// Initialization runs after construction so the overridden hooks see a fully built
		// instance; callers must use create() rather than the constructor.
		editor.initialize();
		return editor;
	}

	/**
	 * Instantiates a new value range editor.
	 *
	 * @param parent       The parent composite.
	 * @param owner        The owner.
	 * @param fieldType    The field type.
	 * @param fieldValue   The value.
	 * @param callbacks    The callbacks implementation.
	 */
	private ValueRangeEditor(Composite parent, EditorOwner owner, FieldType fieldType, Object fieldValue, ValueRangeCallbacks callbacks) {
		super(parent, owner, fieldType, fieldValue, callbacks);
	}

	/**
	 * Instantiates a new value range editor from saved state.
	 *
	 * @param data    The data.
	 * @param context the context
	 */
	ValueRangeEditor(ValueRangeData data, StateContext context) {
		// The editor is built as an empty STRING first, then switched to the saved type, so both
		// values are set only after the matching editors exist.
		this((Composite) context.get("parent"), (EditorOwner) context.get("owner"), FieldType.STRING, "", (ValueRangeCallbacks) context.get("callbacks"));
		initialize();

		// Must precede the setValue calls: updateType rebuilds the editors, and values set earlier
		// would go into editors about to be replaced.
		updateType(data.getInputType());
		this.inputEditor.setValue(data.getFromValue());
		valueEditor.setValue(data.getToValue());
	}

	/**
	 * Builds the layout.
	 */
	@Override
	protected void buildLayout() {
		setLayout(GridLayoutBuilder.create().numColumns(4).equalWidth(false).margins(5, 5).spacing(0, 0).build());
	}

	/**
	 * Re-builds the inner "dynamic" editors with the new type. 
	 * The previous "to" editor and separator label are disposed before.
	 *
	 * @param fieldType the new field type
	 * @param inputValue the input value
	 */
	@Override
	protected void setTypeAndValue(FieldType fieldType, Object inputValue) 
	{
		// Unsupported types fall back to NUMBER with 0.0, so the "to" editor never gets a type it
		// cannot show.
		if(!supportedTypes.contains(fieldType)) {
			fieldType = FieldType.NUMBER;
			inputValue = 0.0;
		}
		// The old "to" editor and separator are disposed first so a rebuild leaves no stale
		// widgets in the four-column grid.
		if(valueEditor!=null) {
			valueEditor.dispose();
			valueEditor = null;
		}
		if(separatorLabel!=null) {
			separatorLabel.dispose();
			separatorLabel = null;
		}
		// The "to" document is reset to the same value as the "from" input, so after any type
		// change both ends start equal.
		valueDocument = new FieldNode("", fieldType, inputValue);
		super.setTypeAndValue(fieldType, inputValue);

		separatorLabel = new Label(this, SWT.NONE);  
		separatorLabel.setText("-");
		separatorLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false,false).build());

		// UNDEFINED has no editor of its own, so the "to" side edits it as a plain string.
		if(fieldType==FieldType.UNDEFINED) {
			valueEditor = ValueEditorFactory.create(FieldType.STRING, this);
		}
		else {
			valueEditor = ValueEditorFactory.create(fieldType, this);
		}
		valueEditor.setValue(inputValue);

		if(valueEditor instanceof TextValueEditor) {
			TextValueEditor 
			textEditor = (TextValueEditor)valueEditor;
			textEditor.getText().addModifyListener(new ValueModifyListener(this, textEditor));
			textEditor.getText().addKeyListener(new EnterKeyListener(this));
		}
		
		else if(valueEditor instanceof ChoiceValueEditor) {
			ChoiceValueEditor choiceEditor = (ChoiceValueEditor)valueEditor;
			// Mirrors ValueModifyListener for choice editors: update the "to" document, refresh
			// state, then notify the host.
			choiceEditor.addModifyListener(ea -> {
				valueDocument.setValue(choiceEditor.getValue());
				refreshState();
				callbacks.onValueChanged();
			});
			
		}

		valueEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true,true).build());
		valueEditor.setInitialValue(inputValue);
		applyBackground();
	}		

	/**
	 * Update type.
	 *
	 * @param newType the new type
	 */
	@Override
	protected void updateType(FieldType newType) 
	{
		// Converts the current "to" value to the new type before the rebuild replaces
		// valueDocument; if conversion yields null, the type's default value is used instead.
		Object value = ValueUtils.convert(valueDocument.getFieldType(), valueDocument.getValue(), newType);
		if(value==null) value = ValueUtils.getDefaultValue(newType);

		super.updateType(newType);
		valueEditor.setValue(value);
	}

	/**
	 * Gets the value document.
	 *
	 * @return The "to" Document value.
	 */
	public FieldNode getValueDocument() {
		return valueDocument;
	}

	/**
	 * Apply background.
	 */
	@Override
	void applyBackground() 
	{
		super.applyBackground();
		// Relies on setTypeAndValue having created the label and editor.
		separatorLabel.setBackground(getBackground());
		valueEditor.setBackground(getBackground());
	}

	/**
	 * The method setEnabled is reimplemented to also enable or disable the "to" editor, if it is not disposed.
	 *
	 * @param enabled parameter for disability
	 */
	@Override
	public void setEnabled(boolean enabled) 
	{
		if(!WidgetUtils.isDisposed(valueEditor)) valueEditor.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Returns the subordinate component's unique identifier. 
	 * @return The key string.
	 */
	public static String getSubordinateStateKey() {
		return "valueEditor";
	}

	/**
	 * Save state.
	 *
	 * @return the value input state
	 */
	public final ValueRangeData saveState() {
		ValueRangeData data = new ValueRangeData();
		FieldNode input = getInputDocument();
		// The type is stored as its Mongo type id, which ValueRangeData.getInputType() reads back
		// through FieldType.fromMongoTypeId.
		data.put("input.type", input.getFieldType().getMongoTypeId());
		data.put("input.from", input.getValue());
		data.put("input.to", valueDocument.getValue());
		return data;
    }

	@Override
	public StateData getValueState() {
		return saveState();
	}
}

/*
 * Keeps the range editor's "to" value in step with its text field and tells the host about each
 * edit.
 */
package t3.dataman.mongodb.valuerange;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.docsview.cells.editors.TextValueEditor;

class ValueModifyListener implements ModifyListener 
{
	final TextValueEditor text;
	final ValueRangeEditor editor;
	
	ValueModifyListener(ValueRangeEditor editor, TextValueEditor text) {
		this.editor = editor;
		this.text = text;
	}

	@Override
	public void modifyText(ModifyEvent e) 
	{
		// The value is stored first so that refreshState and onValueChanged both see the new
		// value.
		editor.valueDocument.setValue(text.getValue());
		editor.refreshState();
		editor.callbacks.onValueChanged();
	}
}

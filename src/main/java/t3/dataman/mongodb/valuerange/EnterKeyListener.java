/*
 * Forwards Enter key presses from the range editor's "to" text field to its host's onEnter
 * callback and ignores all other keys.
 */
package t3.dataman.mongodb.valuerange;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.swtutil.WidgetUtils;

class EnterKeyListener extends KeyAdapter 
{
	final ValueRangeEditor editor;
	
	EnterKeyListener(ValueRangeEditor editor) {
		this.editor = editor;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		if(WidgetUtils.isEnterKey(event.keyCode)) 
			editor.callbacks.onEnter();
	}
}

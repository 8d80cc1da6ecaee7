/*
 * Forwards Enter key presses on a widget to the onEnter callback of the owning ValueEditorBase and
 * ignores all other keys.
 */
package t3.dataman.mongodb.valuerange;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.swtutil.WidgetUtils;

class KeyTriggerListener extends KeyAdapter  
{
	final ValueEditorBase owner;

	KeyTriggerListener(ValueEditorBase owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		if(WidgetUtils.isEnterKey(evt.keyCode))
			owner.callbacks.onEnter();
	}
}

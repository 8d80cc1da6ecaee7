package t3.dataman.mongodb.valuerange;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.swt.widgets.Combo;

import t3.utils.gui.ComboCompleter;

public class ValidatedCombo extends ComboCompleter
{
	/**
	 * Instantiates a new validated combo.
	 *
	 * @param combo the combo
	 * @param options the options
	 */
	public ValidatedCombo(Combo combo, String[] options) {
		super(combo, new ComboContentAdapter(), options, false);
	}

	@Override
	protected boolean isAllowedChar(char c) 
	{
		// Besides letters and digits, only these punctuation characters may be typed; anything
		// else is rejected.
		if("_-!#.,+()[]%&/\\´`;'^<>".indexOf(c)>=0) return true;
		return Character.isLetterOrDigit(c);
	}
}

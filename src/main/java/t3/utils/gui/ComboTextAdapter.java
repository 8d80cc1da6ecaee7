package t3.utils.gui;

import org.eclipse.jface.fieldassist.ComboContentAdapter;

/**
 * Reads and writes the text of a Combo for completion proposals.
 */
public class ComboTextAdapter extends ComboContentAdapter
{
}

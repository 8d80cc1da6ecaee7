package t3.utils.gui;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;

/**
 * Completion on a Combo: the options are proposed as the user types (filtered by the text), and
 * typed characters that {@link #isAllowedChar(char)} refuses are rejected.
 */
public class ComboCompleter
{
    protected final Combo combo;
    private final SimpleContentProposalProvider provider;

    /**
     * @param autoActivate whether typing opens the proposals (otherwise Ctrl+Space does)
     */
    public ComboCompleter(Combo combo, ComboContentAdapter adapter, String[] options, boolean autoActivate)
    {
        this.combo = combo;
        combo.setItems(options);
        provider = new SimpleContentProposalProvider(options);
        provider.setFiltering(true);
        // A null key stroke lets any typed character open the proposals; otherwise only Ctrl+Space
        // does.
        ContentProposalAdapter proposals = new ContentProposalAdapter(combo, adapter, provider,
            autoActivate ? null : KeyStroke.getInstance(SWT.CTRL, ' '), null);
        // An accepted proposal replaces the whole text instead of being inserted at the caret.
        proposals.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        // One refused character rejects the whole edit, so a paste goes in entirely or not at all.
        combo.addVerifyListener(e -> {
            for (char c : e.text.toCharArray()) {
                if (!isAllowedChar(c)) {
                    e.doit = false;
                    return;
                }
            }
        });
    }

    /** Replaces the options (the combo's items and the proposals); the typed text stays. */
    public void setOptions(String[] options)
    {
        // The text is put back after setItems so replacing the options never loses what was typed.
        String text = combo.getText();
        combo.setItems(options);
        combo.setText(text);
        provider.setProposals(options);
    }

    /** Whether a character may be typed. */
    protected boolean isAllowedChar(char c)
    {
        return true;
    }
}

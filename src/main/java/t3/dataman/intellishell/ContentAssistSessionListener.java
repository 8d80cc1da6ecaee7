/*
 * Sets the owner's suppressKeys flag while a content-assist session is open and clears it when the
 * session ends.
 */
package t3.dataman.intellishell;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

class ContentAssistSessionListener implements ICompletionListener {

    final IntelliShellComposite owner;

    ContentAssistSessionListener(IntelliShellComposite owner) {
        this.owner = owner;
    }

    @Override
    public void assistSessionEnded(ContentAssistEvent event) {
        owner.suppressKeys = false;
    }

    @Override
    public void assistSessionStarted(ContentAssistEvent event) {
        owner.suppressKeys = true;
    }

    /**
     * Proposal selection changes are ignored, because only the session boundaries drive the flag.
     */
    @Override
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
    };
} // ContentAssistSessionListener

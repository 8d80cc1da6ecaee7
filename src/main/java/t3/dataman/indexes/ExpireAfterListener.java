/*
 * Keeps the index manager's expire-after setting in step with the panel's expiry checkbox and text
 * field.
 */
package t3.dataman.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpireAfterListener extends SelectionAdapter {

    final IndexesPanel owner;

    ExpireAfterListener(IndexesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        // When checked, the text is enabled and parsed as whole seconds, and text such as "1.5" or
        // "abc" clears the setting to null. When unchecked, the text is disabled and the setting
        // cleared.
        if (owner.expireCheckbox.getSelection()) {
            owner.expireText.setEnabled(true);
            try {
                long seconds = Long.parseLong(owner.expireText.getText());
                owner.indexManager.setExpireAfter(seconds);
            } catch (NumberFormatException e) {
                owner.indexManager.setExpireAfter(null);
            }
        } else {
            owner.expireText.setEnabled(false);
            owner.indexManager.setExpireAfter(null);
        }
    }
} // ExpireAfterListener

package t3.utils.editor;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the editor's context menu each time it opens, so the items' states are current.
 */
class MenuShowListener extends MenuAdapter {
    final StyledTextEditor editor;

    MenuShowListener(StyledTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed before refilling, so no item appears twice after repeated
        // openings.
        for (MenuItem item : editor.contextMenu.getItems()) {
            item.dispose();
        }
        editor.fillContextMenu(editor.contextMenu);
    }
}

/*
 * Each time the editor's context menu is shown, this listener appends a comment item and a format
 * item. The items' selection listeners reach back through this listener's dialog field to run the
 * dialog's commentLine and formatText. A separator goes first when the menu already holds items.
 */
package t3.utils.jsonview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;

class EditorMenuListener extends MenuAdapter {
    final Menu menu;
    final JsonDocEditorDialog dialog;

    EditorMenuListener(JsonDocEditorDialog dialog, Menu menu) {
        super();
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {

        if (menu.getItems().length > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText("Co&mment With Line Comment");
        item.prepare();
        // Mod1+/ mirrors the key binding the editor dialog installs for commentLine.
        item.setAccelerator(SWT.MOD1 + '/', false);
        item.addSelectionListener(new CommentSelectionListener(this));

        ActionMenuItem fmtItem = new ActionMenuItem(menu, SWT.PUSH);
        fmtItem.setText("&Format Code");
        fmtItem.prepare();
        // Mod1+Mod3+L mirrors the dialog's Mod1+Mod3+l binding for formatText.
        fmtItem.setAccelerator(SWT.MOD1 + SWT.MOD3 + 'L', false);
        fmtItem.addSelectionListener(new FormatSelectionListener(this));
    }
}

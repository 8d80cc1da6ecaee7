/*
 * Fills the script editor's context menu with comment, format, open, save and execute actions each
 * time the menu is shown. Every item gets its own small selection listener, which holds this
 * object and reaches the IntelliShellComposite through its owner field. Enabled states are read
 * from the owner when the menu is shown, so the execute items reflect whether a run is in progress
 * at that moment. Showing the menu also sets the owner's focus area to the top-level tab.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.FocusArea;
import t3.utils.gui.icons.IconType;
import t3.utils.gui.icons.Icons;

class EditorMenuListener extends MenuAdapter {

	final Menu menu;
	final IntelliShellComposite owner;

	EditorMenuListener(IntelliShellComposite owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent event) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		// A leading separator is added only when the menu already holds items, so an empty menu
		// doesn't start with a divider.
		if (menu.getItems().length > 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}

		var commentItem = new ActionMenuItem(menu, SWT.PUSH);
		commentItem.setText("Co&mment With Line Comment");
		// Items without an icon call prepare() and have no setImage call. The icon-bearing items
		// below set an image and skip prepare().
		commentItem.prepare();
		commentItem.setAccelerator(SWT.MOD1 + '/', true);
		commentItem.addSelectionListener(new CommentLineListener(this));
		var formatItem = new ActionMenuItem(menu, SWT.PUSH);
		formatItem.setText("&Format Code");
		formatItem.prepare();
		formatItem.setAccelerator(SWT.MOD1 + SWT.MOD3 + 'L', true);
		formatItem.addSelectionListener(new FormatCodeListener(this));

		new MenuItem(menu, SWT.SEPARATOR);

		var openScriptItem = new ActionMenuItem(menu, SWT.PUSH);
		openScriptItem.setText("&Open Script");
		openScriptItem.setImage(Icons.get(IconType.Open));
		openScriptItem.setAccelerator(SWT.MOD1 + 'O', true);
		openScriptItem.addSelectionListener(new OpenScriptMenuListener(this));

		var saveScriptItem = new ActionMenuItem(menu, SWT.PUSH);
		saveScriptItem.setText("&Save Script");
		saveScriptItem.setImage(Icons.get(IconType.Save));
		saveScriptItem.setAccelerator(SWT.MOD1 + 'S', true);
		saveScriptItem.addSelectionListener(new SaveScriptMenuListener(this));

		var saveScriptAsItem = new ActionMenuItem(menu, SWT.PUSH);
		saveScriptAsItem.setText("Save Script &As...");
		saveScriptAsItem.prepare();
		saveScriptAsItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'S', true);
		saveScriptAsItem.addSelectionListener(new SaveScriptAsMenuListener(this));

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem executeEntireItem = new ActionMenuItem(menu, SWT.PUSH);
		executeEntireItem.setText("E&xecute Entire Script");
		executeEntireItem.setImage(Icons.get(IconType.Run));
		executeEntireItem.setAccelerator(SWT.F5);
		executeEntireItem.addSelectionListener(new ExecuteScriptMenuListener(this));
		// Disabled while owner.executing is set. The flag is read once per show, so a run that
		// starts while the menu is open doesn't change it.
		executeEntireItem.setEnabled(!owner.executing);

		MenuItem executeCurrentItem = new ActionMenuItem(menu, SWT.PUSH);
		executeCurrentItem.setText("&Execute Statement At Cursor");
		executeCurrentItem.setImage(Icons.get(IconType.RunAtCursor));
		executeCurrentItem.setAccelerator(SWT.F6);
		executeCurrentItem.addSelectionListener(new ExecuteAtCursorMenuListener(this));
		executeCurrentItem.setEnabled(!owner.executing);

		MenuItem executeSelectionItem = new ActionMenuItem(menu, SWT.PUSH);
		executeSelectionItem.setText("Exec&ute Selection");
		executeSelectionItem.setImage(Icons.get(IconType.RunSelection));
		executeSelectionItem.setAccelerator(SWT.F9);
		executeSelectionItem.addSelectionListener(new ExecuteSelectionMenuListener(this));
		// Execute Selection is enabled only when the editor has a selection and no run is in
		// progress.
		executeSelectionItem.setEnabled(owner.hasEditorSelection() && !owner.executing);
	}
}

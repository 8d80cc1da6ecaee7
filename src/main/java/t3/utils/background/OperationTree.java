/*
 * Shows background operations as an SWT tree: each operation becomes a row, under its parent's row
 * when that row exists, with one child row per detail line. itemsByModel maps every shown
 * operation and detail object to its row, so refreshOperation, setDetailText and removeOperation
 * can find and update or dispose it later. Rows are inserted at index 0, so the newest sibling
 * appears first. The key, mouse and menu listeners read the current selection, resolve a detail
 * row to its owning operation, and act through the OperationManager. The popup menu is rebuilt
 * from scratch each time it is shown.
 */
package t3.utils.background;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.utils.ClipboardUtils;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.Layouts;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconProvider;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactories;

/**
 * I am background task Tree. I am used for forming the Tree (content provider) of all the background tasks
 *
 */
public class OperationTree extends Composite {

    final Tree tree;
    final OperationManager manager;

    /**
     * Maps each Operation and OperationDetail on screen to its TreeItem; entries are added in
     * addOperation and dropped in removeOperation, so a missing entry means the object has no row.
     */
    private final HashMap<Object, TreeItem> itemsByModel = new HashMap<>();

    /**
     * Lays the tree out to fill this composite in a one-column grid and wires the key, mouse and
     * popup-menu listeners, each keeping a reference back to this composite.
     */
    public OperationTree(Composite parent, OperationManager manager) {
        super(parent, SWT.NONE);

        this.manager = manager;
        setLayout(Layouts.grid(1));

        tree = WidgetFactories.treeFactory.create(this);
        tree.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        tree.addKeyListener(new OperationTreeKeyListener(this, manager));

        // double-clicking a detail row runs its operation's action
        tree.addMouseListener(new OperationTreeMouseListener(this));


        //////////////////////////////////
        // let's populate the menu before showing it
        // instead of responding to clicks on menu
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        tree.setMenu(menu);


        // The menu starts empty; the listener calls populateMenu each time it is about to be
        // shown, so its entries match the selection at that moment.
        menu.addMenuListener(new OperationTreeMenuListener(this, menu));
    }


    /**
     * Only top-level rows are scanned, and only operations whose status is not RUNNING are
     * removed; removeOperation also removes each of their sub-tasks, whatever the sub-task's
     * status.
     */
    public void clear() {
        // first collect all non-running operations
        ArrayList<Operation> nonRunningTasks = new ArrayList<>();
        for (TreeItem item : tree.getItems()) {
            if (item.getData() instanceof Operation) {
                Operation op = (Operation) item.getData();
                if (op.getStatus() != OperationStatus.RUNNING) {
                    nonRunningTasks.add(op);
                }
            }
        }

        //remove all the operation items
        for (Operation op : nonRunningTasks) {
            removeOperation(op);
        }
    }


    /**
     * Does nothing while DialogSizes reports the tree hidden, so an operation added then never
     * gets a row and later refreshes of it only log at debug level.
     */
    void addOperation(Operation op) {
        if (DialogSizes.isHidden(tree))
            return;

        TreeItem item = null;
        if (op.parent == null) {
            // A top-level operation, or a child whose parent has no row, goes at index 0 of the
            // tree itself.
            item = new TreeItem(tree, SWT.NONE, 0); // index 0 == insert at the top
        } else {
            final TreeItem parentItem = itemsByModel.get(op.parent);
            if (parentItem != null)
                item = new TreeItem(parentItem, SWT.NONE, 0);
            else
                item = new TreeItem(tree, SWT.NONE, 0);
        }

        //set the text
        if (op.isShowLabelDetail()) {
            // With label detail on, the status text is appended after a space, e.g. label "Export"
            // and status "50%" give "Export 50%".
            item.setText(labelWith(op.label, op));
        } else {
            item.setText(op.label);
        }

        //set the icon
        item.setImage(statusIcon(op));
        // The operation is stored as the row's data so selection handlers can get back to it, and
        // registered for later refreshes and removal.
        item.setData(op);
        itemsByModel.put(op, item);

        // fill detail rows.
        for (OperationDetail detail : op.lines) {
            // Detail rows are appended in list order; only the selected line, and only when the
            // operation asks for it, carries the status text.
            TreeItem detailItem = new TreeItem(item, SWT.NONE);
            if (op.selectedLine == detail && op.isShowDetailInLabel()) {
                detailItem.setText(labelWith(detail.text, op));
            } else if (op.defaultLine == detail) {
                detailItem.setText(detail.text);
            } else {
                detailItem.setText(detail.text);
            }
            detailItem.setData(detail);
            itemsByModel.put(detail, detailItem);
        }

        // Expanding shows the detail rows at once without a click.
        item.setExpanded(true);
    }

    /**
     * Sub-tasks are removed first, depth-first, so their map entries are cleared before the parent
     * row is disposed. An operation without a row returns after its children are handled.
     * Disposing an SWT item also disposes its child items, so the detail rows need only their map
     * entries removed.
     */
    void removeOperation(Operation op) {
        // first close children, if any
        for (Operation child : op.subTasks)
            removeOperation(child);

        // now close self
        TreeItem item = itemsByModel.get(op);
        if (item == null)
            return;

        item.dispose();
        itemsByModel.remove(op);
        for (OperationDetail detail : op.lines) {
            itemsByModel.remove(detail);
        }
    }

    /**
     * Picks the row icon from status and warnings: RUNNING and PENDING use an error-overlay
     * variant when there are warnings; DONE shows the error icon if any descendant failed, else
     * the warning variant, else a tick; ERROR always shows the error icon. Returns null, leaving
     * no image, when the status matches no case.
     */
    private static Image statusIcon(Operation op) {
        switch (op.getStatus()) {
            case RUNNING:
                if (op.hasWarnings())
                    return IconProvider.getImage(IconKey.BackgroundRunningOnError);
                else
                    return IconProvider.getImage(IconKey.BackgroundRunning);
            case DONE:
                if (op.hasFailedDescendant())
                    return IconProvider.getImage(IconKey.BackgroundError);
                else if (op.hasWarnings())
                    return IconProvider.getImage(IconKey.BackgroundErrorOnOK);
                else
                    return IconProvider.getImage(IconKey.Tick);
            case PENDING:
                if (op.hasWarnings())
                    return IconProvider.getImage(IconKey.BackgroundHourglassOnError);
                else
                    return IconProvider.getImage(IconKey.BackgroundHourglass);
            case ERROR:
                return IconProvider.getImage(IconKey.BackgroundError);
        }
        return null;
    }

    /**
     * Re-applies label and icon after a change, using the same text rules as addOperation. A
     * missing row is logged at debug level and skipped, as happens for operations added while the
     * tree was hidden; a disposed row is skipped silently.
     */
    void refreshOperation(Operation op) {
        TreeItem item = itemsByModel.get(op);
        if (item == null) {
            Logger.debug("Couldn't find tree item for background op");
            return;
        }
        if (item.isDisposed())
            return;

        //set the text change
        if (op.isShowLabelDetail()) {
            item.setText(labelWith(op.label, op));
        } else {
            item.setText(op.label);
        }
        //change the icon
        item.setImage(statusIcon(op));

        //update the details
        for (OperationDetail detail : op.lines) {
            TreeItem itemDetail = itemsByModel.get(detail);
            if (itemDetail == null) {
                Logger.debug("Couldn't find tree item for background op description");
                continue;
            }

            // Same selection rule as addOperation, but the default line is skipped so a refresh
            // never overwrites the text last written by setDetailText.
            if (op.selectedLine == detail && op.isShowDetailInLabel()) {
                itemDetail.setText(labelWith(detail.text, op));
            } else if (op.defaultLine == detail) {
                // the status detail's text is set through setDetailText
            } else {
                // Default
                itemDetail.setText(detail.text);
            }
        }
    }

    /**
     * Writes the text only to the row of the operation's default detail line; other detail rows
     * are looked up but left alone, and the text goes to the widget only, not into detail.text.
     */
    void setDetailText(Operation op, String text) {
        for (OperationDetail detail : op.lines) {
            TreeItem itemDetail = itemsByModel.get(detail);
            if (itemDetail == null) {
                Logger.debug("Couldn't find tree item for background op description");
                continue;
            }

            if (op.defaultLine == detail) {
                if (!itemDetail.isDisposed())
                    itemDetail.setText(text);
            }
        }
    }

    /**
     * Joins text and the operation's status text with one space, dropping both when text is empty:
     * "Copy" and "done" give "Copy done", "" and "done" give "done". text must not be null.
     */
    private static String labelWith(String text, Operation operation) {
        String s = "";
        if (!text.isEmpty()) {
            s += text + " ";
        }
        s += operation.getStatusText();
        return s;
    }

    //////////////////////////////////
    // let's populate the menu before showing it
    // instead of responding to clicks on menu
    final void populateMenu(Menu menu) {
        // The same Menu object is reused for every showing, so entries from the last showing are
        // disposed first.
        MenuItem[] menuItems = menu.getItems();
        for (MenuItem item : menuItems)
            item.dispose();

        Operation op = null;
        TreeItem[] selection = tree.getSelection();
        // With nothing selected the menu is left empty.
        if (selection == null || selection.length == 0)
            return;

        // Only the first selected row counts; a detail row resolves to its owning operation, and
        // any other data leaves the menu empty.
        Object data = selection[0].getData();
        if (data instanceof Operation)
            op = (Operation) data;
        else if (data instanceof OperationDetail)
            op = ((OperationDetail) data).owner;
        else
            return;

        // Copy - does that blindly, just like clicking on menu did.
        //it is a convention to put "Copy" first
        ActionMenuItem copy = new ActionMenuItem(menu, SWT.PUSH);
        copy.setText("Co&py");
        copy.setImage(IconProvider.getImage(IconKey.Copy));
        // The listener keeps the selection array as it is now, so Copy uses the row selected when
        // the menu opened.
        copy.addSelectionListener(new CopyTextListener(this, selection));

        ActionMenuItem copyAll = new ActionMenuItem(menu, SWT.PUSH);
        copyAll.setGroupHeader();
        copyAll.setText("Copy &All");
        copyAll.addSelectionListener(new CopyAllListener(this));


        // RUNNING or PENDING operations get Cancel, greyed out when not cancelable; others get
        // Remove only when removable. Both show Delete as accelerator, the key
        // OperationTreeKeyListener handles the same way.
        if (op.getStatus() == OperationStatus.RUNNING || op.getStatus() == OperationStatus.PENDING) {
            // cancel
            new MenuItem(menu, SWT.SEPARATOR);
            ActionMenuItem cancel = new ActionMenuItem(menu, SWT.PUSH);
            cancel.setText("&Cancel");
            cancel.setAccelerator(SWT.DEL);
            cancel.setGroupHeader();
            cancel.addSelectionListener(new CancelOperationListener(this, op));
            cancel.setEnabled(op.isCancelable());
        } else if (op.isRemovable()) {
            // remove
            ActionMenuItem remove = new ActionMenuItem(menu, SWT.PUSH);
            remove.setText("&Remove");
            remove.setGroupHeader();
            remove.setAccelerator(SWT.DEL);
            remove.addSelectionListener(new RemoveOperationListener(this, op));
        }

        // let the operation add its own options
        op.populateMenu(menu);
    }

    /**
     * Copies every row's text, each followed by a newline; operation A with details a1 and a2
     * gives A, a1, a2 on three lines. Nothing is copied when the tree has no rows.
     */
    final void copyAll() {
        StringBuilder sb = new StringBuilder();

        List<TreeItem> items = new ArrayList<>();
        if (tree.getItems() != null)
            items.addAll(Arrays.asList(tree.getItems()));

        // walk the tree depth-first, in display order
        while (!items.isEmpty()) {
            TreeItem item = items.remove(0);
            sb.append(item.getText());
            sb.append('\n');

            // Children are inserted at the front of the work list in reverse, so the first child
            // is taken next and each subtree is finished before its next sibling.
            TreeItem[] itemChildren = item.getItems();
            if (itemChildren != null) {
                for (int i = itemChildren.length - 1; i >= 0; i--)
                    items.add(0, itemChildren[i]);
            }
        }

        String allText = sb.toString();
        if (!allText.isEmpty()) {
            ClipboardUtils.copyToClipboard(allText);
        }
    }

    /**
     * Searches rows level by level for the row whose data is this very operation object, selects
     * it and scrolls it into view; it stops at the first match and does nothing for null or an
     * operation without a row.
     */
    void selectOperation(Operation op) {
        if (op == null)
            return;
        TreeItem[] items = tree.getItems();
        if (items == null)
            return;
        Queue<TreeItem> level = new ArrayDeque<>(Arrays.asList(items));
        while (!level.isEmpty()) {
            TreeItem item = level.poll();
            if (item.getData() == op) {
                tree.select(item);
                tree.showItem(item);
                break;
            }

            // no multiple selection, so keep in mind this would work only for one selection (single)
            level.addAll(Arrays.asList(item.getItems()));
        }
    }

    /**
     * Passes the colour to the inner tree as well, so the tree matches the composite around it.
     */
    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        tree.setBackground(color);
    }
}

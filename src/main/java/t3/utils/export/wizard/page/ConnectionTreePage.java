/*
 * A wizard page that shows one connection as a tree, picked with a connection selector, and turns
 * the tree selection into the shared state's export list. With a format set, only a single
 * selected node counts, and only if that format accepts its kind. With no format, every selected
 * exportable node counts, and quick export turns on when the result is one top-level item. The
 * list is rebuilt on each selection change and whenever the page becomes visible. The page is
 * complete only while it is current and the list is not empty. For CSV and SQL, a checkbox writes
 * the rescan flag.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.dataman.listeners.AppController;
import t3.utils.connman.Connection;
import t3.utils.export.items.CollectionExportItem;
import t3.utils.export.items.ConnectionExportItem;
import t3.utils.export.items.DatabaseExportItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportItemFactory;
import t3.utils.export.items.ExportableItem;
import t3.utils.export.items.QueryExportItem;
import t3.utils.export.selector.ConnectionSelector;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactories;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ExportableNode;
import t3.utils.tree.TreeContentProvider;
import t3.utils.tree.TreeLabelProvider;

public class ConnectionTreePage extends BaseWizardPage {

    ExportWizardState wizardData;
    private ConnectionSelector connectionSelector;
    private TreeViewer treeViewer;
    /**
     * Null selects the multi-item mode in updateSelection and leaves out the rescan checkbox.
     */
    private ExportFormat format = null;

    public ConnectionTreePage(ExportWizardState wizardData, ExportFormat format) {
        super("conn_tree_selection_page");
        this.setTitle("Choose connection tree items to export");
        this.setDescription("Select any items from the connection tree that you would like to export");
        this.wizardData = wizardData;
        this.format = format;
    }

    public ConnectionTreePage(ExportWizardState wizardData) {
        this(wizardData, null);
    }

    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());
        content.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The selector must exist before createTree, whose preselection calls it.
        createConnectionSelector(content);

        createTree(content);

        if (format != null && (format.equals(ExportFormat.CSV) || format.equals(ExportFormat.SQL))) {
            Button rescan = new Button(content, SWT.CHECK);
            rescan.setText("Rescan the selected source for fields");
            rescan.addSelectionListener(new TreeRescanListener(this, rescan));
        }

        setControl(parent);
    }

    private void createConnectionSelector(Composite parent) {
        connectionSelector = ConnectionSelector.create(parent);
        connectionSelector.addConnectionListener(this::showConnection);
    }

    private void createTree(Composite parent) {
        Composite treeContainer = new Composite(parent, SWT.NONE);
        treeContainer.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(0, 0, 0, 0).build());
        treeContainer.setLayoutData(GridDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

        Tree tree = WidgetFactories.TREE.create(treeContainer);

        tree.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());

        treeViewer = new TreeViewer(tree);

        TreeContentProvider contentProvider = new TreeContentProvider(treeViewer, tree.getDisplay(), 6);
        treeViewer.setContentProvider(contentProvider);

        TreeLabelProvider labelProvider = new TreeLabelProvider();
        treeViewer.setLabelProvider(labelProvider);

        // With the connection node as the only root, level 2 opens that node so its children are
        // visible as soon as input is set.
        treeViewer.setAutoExpandLevel(2);

        // A double-click only expands the first selected node; it never collapses one.
        treeViewer.addDoubleClickListener(evt -> {

            IStructuredSelection sel = (IStructuredSelection) evt.getSelection();
            if (sel == null || sel.isEmpty()) return;

            treeViewer.setExpandedState(sel.getFirstElement(), true);
        });

        treeViewer.addSelectionChangedListener(evt -> updateSelection());

        // Preselection runs last because it needs both the selector and the viewer.
        selectConnection(wizardData.connectionId);
    }

    @Override
    public boolean isPageComplete() {
        // Items in the shared list stop counting once another page is showing.
        return !wizardData.exportedItems.isEmpty() && isCurrentPage();
    }

    /** On showing, the tree's selection is the export again (a clipboard query page may have replaced it). */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            updateSelection();
        }
        super.setVisible(visible);
    }

    private void updateSelection() {
        // Clearing first means a selection that yields no item leaves the list empty and the page
        // incomplete.
        wizardData.exportedItems.clear();

        if (format != null) {

            IStructuredSelection selection = treeViewer.getStructuredSelection();
            // An empty selection or a multiple selection adds nothing in this mode.
            if (selection.size() == 1) {

                Object object = selection.iterator().next();
                ExportItem item = ExportItemFactory.from(object);

                if (item != null) {
                    // Example: a database node is kept under MONGODUMP but dropped under CSV, SQL
                    // or COLLECTION; JSON keeps any item the factory returns.
                    switch (format) {
                        case MONGODUMP:
                            if (item instanceof DatabaseExportItem || item instanceof ConnectionExportItem || item instanceof CollectionExportItem) {
                                wizardData.exportedItems.add(item);
                            }
                            break;
                        case CSV:
                        case SQL:
                        case COLLECTION:
                            if (item instanceof CollectionExportItem || item instanceof QueryExportItem) {
                                wizardData.exportedItems.add(item);
                            }
                            break;
                        case JSON:
                            wizardData.exportedItems.add(item);
                            break;
                    }
                }
            }

        } else {
            for (Object object : treeViewer.getStructuredSelection().toList()) {
                // Nodes that are not ExportableNode are skipped before the factory is called.
                if (object instanceof ExportableNode) {
                    ExportItem item = ExportItemFactory.from(object);
                    if (item != null) {
                        wizardData.exportedItems.add(item);
                    }
                }
            }

            // Quick export needs exactly one item at the top level; selecting two nodes turns it
            // off. The cast requires every factory item to be an ExportableItem.
            wizardData.quickExport = wizardData.exportedItems.size() == 1
                && ((ExportableItem) wizardData.exportedItems.get(0)).isTopLevel();
        }

        // Next and Finish read isPageComplete, so they must be refreshed after the list changes.
        getWizard().getContainer().updateButtons();
    }

    private void showConnection(Connection connection) {
        // A null connection empties the tree instead of showing a node.
        if (connection != null) {
            ConnectionNode node = new ConnectionNode(connection);

            ArrayList list = new ArrayList();
            list.add(node);
            treeViewer.setInput(list);
            treeViewer.refresh();
            // Selecting the new root fires the selection listener, so the connection itself
            // becomes the export item.
            treeViewer.setSelection(new StructuredSelection(node));
            treeViewer.getTree().setFocus();
        } else {
            treeViewer.setInput(Collections.emptyList());
            treeViewer.refresh();
            treeViewer.getTree().setFocus();
        }
    }

    private void selectConnection(UUID connectionId) {
        // A null id leaves the selector and the tree untouched. An id with no matching connection
        // clears the tree through showConnection.
        if (connectionId != null) {

            Connection connection = AppController.getInstance()
                .getConnectionManager()
                .getConnection(connectionId);

            connectionSelector.select(connectionId);
            showConnection(connection);
        }
    }
}

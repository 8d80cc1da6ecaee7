/*
 * Shows two collections as matched document pairs and offers copy and sync actions on them through
 * the DocumentsManager. refresh asks the manager for a Comparison against the target collection,
 * and render rebuilds the tree with one row per pair plus a source and a target child holding the
 * fields. Field rows carry their FieldNode as item data. selectedField and pairOf use that data to
 * find the chosen field and, by the identity of its root document, the pair it belongs to.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.compare.Comparison;
import t3.utils.compare.Direction;
import t3.utils.compare.SyncPair;
import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.document.FieldType;

/**
 * The comparison of two collections (source = the manager's collection, target = another one):
 * document pairs by _id, with copy field, copy array elements and sync in either direction.
 */
public class CompareView extends ResultsView
{
    private final DocumentsManager manager;
    private final String target;

    /** Creates the compare view. */
    public CompareView(Composite parent, DocumentsManager manager, String target)
    {
        super(parent);
        this.manager = manager;
        this.target = target;
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        item(menu, "Compare Again", this::refresh);
        // One set of copy and sync entries per Direction; SOURCE is labelled as going to Target
        // and any other direction as going to Source.
        for (Direction d : Direction.values()) {
            String to = d == Direction.SOURCE ? "Target" : "Source";
            item(menu, "Copy Field to " + to, () -> {
                FieldNode f = selectedField();
                if (f != null) {
                    manager.copyField(this, target, pairOf(f), f, d);
                }
            });
            item(menu, "Copy Array Elements to " + to, () -> {
                // Only selected fields whose parent is an array are sent as elements, while the
                // pair comes from the first selected field.
                List<FieldNode> elements = new ArrayList<>();
                for (FieldNode f : getSelectedFields()) {
                    if (f.getParent() != null && f.getParent().getFieldType() == FieldType.ARRAY) {
                        elements.add(f);
                    }
                }
                FieldNode f = selectedField();
                if (f != null) {
                    manager.copyArrayElements(this, target, pairOf(f), elements, d);
                }
            });
            item(menu, "Sync " + (d == Direction.SOURCE ? "Source to Target" : "Target to Source"),
                () -> manager.syncDocuments(this, target, getComparison().getPairs(), d, true, true, true));
        }
        refresh();
    }

    private void item(Menu menu, String text, Runnable action)
    {
        MenuItem mi = new MenuItem(menu, SWT.PUSH);
        mi.setText(text);
        mi.addListener(SWT.Selection, e -> action.run());
    }

    private FieldNode selectedField()
    {
        // Pair rows and source/target rows carry no data, so only field rows count, and the first
        // one in the selection wins.
        for (TreeItem i : tree.getSelection()) {
            if (i.getData() instanceof FieldNode) {
                return (FieldNode) i.getData();
            }
        }
        showMessage("Compare", "Select a field first");
        return null;
    }

    private SyncPair pairOf(FieldNode field)
    {
        // Compared by identity against both sides, so a field under either the source or the
        // target document finds its pair; with no match the result is null.
        FieldNode root = field.getRoot();
        for (SyncPair p : getComparison().getPairs()) {
            if (p.source == root || p.target == root) {
                return p;
            }
        }
        return null;
    }

    /** Compares the two collections again. */
    @Override
    public void refresh()
    {
        setComparison(manager.compare(target));
        render();
        stopProgress();
        setStatus(getComparison().getPairs().size() + " documents compared with " + target);
    }

    @Override
    protected void render()
    {
        tree.removeAll();
        Comparison c = getComparison();
        int n = 0;
        for (SyncPair p : c.getPairs()) {
            TreeItem item = new TreeItem(tree, SWT.NONE);
            DocumentTree any = p.source != null ? p.source : p.target;
            // Example: a pair with only a target document reads "target only"; with both present,
            // values equal by equals give "equal", otherwise "different".
            String kind = p.source == null ? "target only" : p.target == null ? "source only"
                : p.source.getValue().equals(p.target.getValue()) ? "equal" : "different";
            // Numbering starts at 1; the id is empty only when neither side has a document.
            item.setText("(" + (++n) + ") _id " + (any == null ? "" : any.getId()) + " : " + kind);
            addSide(item, "source", p.source);
            addSide(item, "target", p.target);
        }
    }

    private void addSide(TreeItem parent, String side, DocumentTree doc)
    {
        // A side missing from the pair gets no child row.
        if (doc == null) {
            return;
        }
        TreeItem item = new TreeItem(parent, SWT.NONE);
        // The side's label gets the comparison's state in brackets when one is known.
        String state = getComparison().getState(doc);
        item.setText(side + (state == null ? "" : "  [" + state + "]"));
        addFields(item, doc);
    }

    private void addFields(TreeItem parent, Field field)
    {
        // Recurses into nested fields, and each item keeps its FieldNode so the menu actions can
        // find it.
        for (FieldNode f : field.getChildren()) {
            TreeItem item = new TreeItem(parent, SWT.NONE);
            item.setData(f);
            item.setText(f.getName() + " : " + f.getValue());
            if (f instanceof Field) {
                addFields(item, (Field) f);
            }
        }
    }
}

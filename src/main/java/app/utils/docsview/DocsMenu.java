/*
 * Registers Tools menu entries that each ask for a database and a collection and open a view on
 * them in a new closable tab. add splits the reply at its first dot and hands the two parts to a
 * ViewFactory; a factory that throws has its tab removed and its message shown. queryBuilder pairs
 * a query fields panel with a documents view. It fills the panel's field names from a sample of
 * the collection and reloads the view whenever the panel asks to run.
 */
package app.utils.docsview;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;

import t3.dataman.listeners.AppController;
import t3.dataman.mongodb.valuerange.QueryFieldsPanel;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.query.model.CollectionQuery;

/**
 * The main window's entries of the documents view: open a collection's documents, compare two
 * collections.
 */
public final class DocsMenu
{
    private DocsMenu()
    {
    }

    /** Adds the entries to the main window's Tools menu. */
    public static void install(AppController app)
    {
        add(app, "Open Collection...", "database.collection", (parent, cnn, db, coll) -> {
            PrimaryDocsView view = new PrimaryDocsView(parent);
            view.load(cnn, new CollectionQuery(db, coll));
            return view;
        });
        add(app, "Compare Collections...", "database.source target", (parent, cnn, db, coll) -> {
            // Here the collection part carries two names, e.g. "test.src dst" gives source src and
            // target dst; a doubled space yields an empty name and fails the count check.
            String[] names = coll.split(" ");
            if (names.length != 2) {
                throw new IllegalArgumentException("Give the source and the target collection");
            }
            return new CompareView(parent, new DocumentsManager(cnn, db, names[0]), names[1]);
        });
        add(app, "Query Builder...", "database.collection", DocsMenu::queryBuilder);
        add(app, "Index Manager...", "database.collection", t3.dataman.indexes.IndexesPanel::new);
    }

    /** A query fields panel over a documents view: running the query loads it into the view. */
    static Control queryBuilder(Composite parent, Connection cnn, String db, String coll)
    {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout(1, false));
        // One-element arrays let the panel's run callback, created before the view and the
        // runnable exist, reach them once they are assigned.
        PrimaryDocsView[] view = new PrimaryDocsView[1];
        Runnable[] run = new Runnable[1];
        QueryFieldsPanel panel = QueryFieldsPanel.create(c, f -> { }, f -> { }, m -> { }, () -> run[0].run());
        panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        view[0] = new PrimaryDocsView(c);
        view[0].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        run[0] = () -> {
            try {
                CollectionQuery q = new CollectionQuery(db, coll);
                // The filter is always parsed, while empty projection and sort become null; a
                // parse error is shown in the view instead of escaping the panel's callback.
                q.setFilter(DocsView.parse(panel.getQuery()));
                q.setProjection(panel.getProjection().isEmpty() ? null : DocsView.parse(panel.getProjection()));
                q.setSort(panel.getSort().isEmpty() ? null : DocsView.parse(panel.getSort()));
                view[0].load(cnn, q);
            }
            catch (IllegalArgumentException e) {
                view[0].showError("Query", e);
            }
        };
        java.util.Set<String> names = new java.util.TreeSet<>();
        // Field names are the sorted union of the keys of the first 100 documents, so a field that
        // appears only in later documents is not offered.
        cnn.getMongoDatabase(db).getCollection(coll).find().limit(100).forEach(d -> names.addAll(d.keySet()));
        panel.setFieldNames(names.toArray(new String[0]));
        // Runs the query once so the view shows documents as soon as the tab opens.
        run[0].run();
        return c;
    }

    /** Builds the view of a tab on a collection. */
    public interface ViewFactory
    {
        Control create(Composite parent, Connection cnn, String db, String coll);
    }

    /**
     * Adds an entry asking for "database.collection" and opening the view built by the factory in
     * a tab of the main window.
     */
    public static void add(AppController app, String text, String prompt, ViewFactory factory)
    {
        MenuItem mi = new MenuItem(app.getToolsMenu(), SWT.PUSH);
        mi.setText(text);
        mi.addListener(SWT.Selection, e -> {
            Connection cnn = app.getConnection();
            if (cnn == null) {
                DialogUtils.showError(app.getShell(), text, "Not connected");
                return;
            }
            // The input starts with "test." already typed in.
            InputDialog dlg = new InputDialog(app.getShell(), text, prompt, "test.", null);
            if (dlg.open() != Window.OK) {
                return;
            }
            String value = dlg.getValue().trim();
            // Splits at the first dot: "test.users" gives database test and collection users,
            // "a.b.c" gives a and b.c; a reply with no dot, a leading dot or a trailing dot is
            // rejected.
            int dot = value.indexOf('.');
            if (dot <= 0 || dot == value.length() - 1) {
                DialogUtils.showError(app.getShell(), text, "Give " + prompt);
                return;
            }
            CTabItem tab = new CTabItem(app.getTabFolder(), SWT.CLOSE);
            tab.setText(value);
            try {
                tab.setControl(factory.create(app.getTabFolder(), cnn, value.substring(0, dot), value.substring(dot + 1)));
                app.getTabFolder().setSelection(tab);
            }
            catch (RuntimeException ex) {
                // The tab exists before the factory runs, so it is disposed again when the factory
                // fails.
                tab.dispose();
                DialogUtils.showError(app.getShell(), text, ex.getMessage());
            }
        });
    }
}

/*
 * Lays out three labelled rows, each a label and then a control, for connection, database and
 * collection, with label texts taken from the given SelectorLabels. Choices cascade downward: a
 * new connection refills the database combo from the server, and any change to the database text
 * refills the collection combo and then notifies database listeners. A change to the collection
 * text only notifies collection listeners. The combos are editable, so the getters return whatever
 * text is shown, typed or picked.
 */
package t3.utils.export.selector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.Connection;

/**
 * Picks a connection, one of its databases and one of its collections (combos filled from the
 * server); tells listeners of each change.
 */
public class SourceSelector extends Composite {

    private final ConnectionSelector connectionSelector;
    private final Combo database;
    private final Combo collection;
    private final List<Consumer<String>> databaseListeners = new ArrayList<>();
    private final List<Consumer<String>> collectionListeners = new ArrayList<>();

    public SourceSelector(Composite parent, SelectorLabels labels, int style) {
        super(parent, style);
        // Two columns, so each label and the control created after it share a row; the order of
        // child creation in this constructor sets the layout.
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(this, SWT.NONE).setText(labels.label("connection"));
        connectionSelector = ConnectionSelector.create(this);
        new Label(this, SWT.NONE).setText(labels.label("database"));
        database = new Combo(this, SWT.DROP_DOWN);
        database.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(this, SWT.NONE).setText(labels.label("collection"));
        collection = new Combo(this, SWT.DROP_DOWN);
        collection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Only the database list reacts to a connection change; the collection list follows
        // through the database combo's Modify event.
        connectionSelector.addConnectionListener(c -> fillDatabases());
        // Collections are refilled before listeners run, so a listener that reads the collection
        // combo sees the new database's list.
        database.addListener(SWT.Modify, e -> {
            fillCollections();
            databaseListeners.forEach(l -> l.accept(getSelectedDatabase()));
        });
        collection.addListener(SWT.Modify, e -> collectionListeners.forEach(l -> l.accept(getSelectedCollection())));
    }

    public void addConnectionListener(Consumer<Connection> listener) {
        connectionSelector.addConnectionListener(listener);
    }

    public void addDatabaseListener(Consumer<String> listener) {
        databaseListeners.add(listener);
    }

    public void addCollectionListener(Consumer<String> listener) {
        collectionListeners.add(listener);
    }

    public Connection getSelectedConnection() {
        return connectionSelector.getSelected();
    }

    public String getSelectedDatabase() {
        return database.getText();
    }

    public String getSelectedCollection() {
        return collection.getText();
    }

    /** Selects the connection and lists its databases. */
    public void selectConnection(Connection connection) {
        // The connection must be non-null because its id is read; the databases are then listed at
        // once from the newly selected connection.
        connectionSelector.select(connection.getId());
        fillDatabases();
    }

    public void selectDatabase(String name) {
        // A null name leaves the current text as it is.
        if (name != null) {
            database.setText(name);
        }
    }

    public void selectCollection(String name) {
        if (name != null) {
            collection.setText(name);
        }
    }

    private void fillDatabases() {
        Connection connection = getSelectedConnection();
        String text = database.getText();
        // No connection gives an empty list; otherwise the database names are asked of the server
        // on every refill.
        database.setItems(connection == null ? new String[0] : connection.getDatabaseNames().toArray(new String[0]));
        // The text read before setItems is written back, so a name chosen or typed earlier stays
        // shown even when the new list lacks it.
        database.setText(text);
    }

    private void fillCollections() {
        Connection connection = getSelectedConnection();
        String text = collection.getText();
        // An empty database name fetches nothing and empties the list instead of asking the server
        // about an unnamed database.
        collection.setItems(connection == null || database.getText().isEmpty() ? new String[0]
            : connection.listCollections(database.getText(), true, true).toArray(new String[0]));
        collection.setText(text);
    }
}

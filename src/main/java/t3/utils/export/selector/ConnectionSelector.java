/*
 * Shows the connection manager's connections in a read-only combo and reports the user's choice to
 * registered listeners. The connection list is copied once at construction and the combo is filled
 * from it in the same order, so combo index i always matches list entry i; getSelected and select
 * rely on that to map between indexes and connections.
 */
package t3.utils.export.selector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * A combo of the open connections; tells its listeners the chosen connection.
 */
public class ConnectionSelector {

    private final Combo combo;
    private final List<Connection> connections = new ArrayList<>(ConnectionManager.getInstance().getConnections());
    private final List<Consumer<Connection>> listeners = new ArrayList<>();

    private ConnectionSelector(Composite parent) {
        combo = new Combo(parent, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        connections.forEach(c -> combo.add(c.getDisplayName()));
        combo.addListener(SWT.Selection, e -> fire());
    }

    public static ConnectionSelector create(Composite parent) {
        return new ConnectionSelector(parent);
    }

    public void addConnectionListener(Consumer<Connection> listener) {
        listeners.add(listener);
    }

    /** Selects the connection with the id (without telling the listeners). */
    public void select(UUID id) {
        for (int i = 0; i < connections.size(); i++) {
            // The loop does not stop at a match, and an id not in the list leaves the previous
            // selection in place.
            if (connections.get(i).getId().equals(id)) {
                combo.select(i);
            }
        }
    }

    /** The chosen connection, or null. */
    public Connection getSelected() {
        int i = combo.getSelectionIndex();
        // An index of -1 means nothing is chosen yet.
        return i < 0 ? null : connections.get(i);
    }

    private void fire() {
        listeners.forEach(l -> l.accept(getSelected()));
    }
}

/*
 * Shows one label naming the connection, server, database and optional user, and rebuilds its text
 * through refreshText whenever the constructor or a setter changes one of them. getSnapshot stores
 * only the database and server names, under a state type of "DataPanel" at version 1.
 */
package t3.dataman.listeners;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.Connection;
import t3.utils.state.ComponentState;
import t3.utils.state.Restorable;
import t3.utils.state.StateParameters;

/** The line above a shell that says which connection, server, database and user it works on. */
public class DataPanel extends Composite implements Restorable {
    private final Label label;
    private Connection connection;
    private String serverName = "";
    private String databaseName;
    private final String userName;

    private DataPanel(Composite parent, Connection connection, String databaseName, String userName) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        label = new Label(this, SWT.NONE);
        this.connection = connection;
        this.databaseName = databaseName;
        this.userName = userName;
        // This call comes last because the text reads the label and every field, so all of them
        // must already be assigned.
        refreshText();
    }

    /** A panel for the connection's database (and user, null for none). */
    public static DataPanel create(Composite parent, Connection connection, String databaseName, String userName,
            ViewType type, Optional<?> collection) {
        return new DataPanel(parent, connection, databaseName, userName);
    }

    /** The user the connection logs in as, or null. */
    public String getUserName() {
        return userName;
    }

    public void setConnection(Connection connection, int flags) {
        this.connection = connection;
        refreshText();
    }

    public void setServerName(String serverName, int flags) {
        this.serverName = serverName;
        refreshText();
    }

    public void setDatabaseName(String databaseName, int flags) {
        this.databaseName = databaseName;
        refreshText();
    }

    private void refreshText() {
        // With a connection named A, server s, database d and user u, the text is "A: s / d (u)".
        // A null connection, database or user drops its part, so with all three null it reads "s /
        // ". The server name starts as "" and is printed as it is.
        label.setText((connection == null ? "" : connection.getName() + ": ") + serverName + " / "
                + (databaseName == null ? "" : databaseName) + (userName == null ? "" : " (" + userName + ")"));
        // Passing true makes the layout discard cached sizes, so the label is measured again to
        // fit the new text.
        layout(true);
    }

    @Override
    public ComponentState getSnapshot() {
        ComponentState state = new ComponentState() {
            @Override
            public String getType() {
                return "DataPanel";
            }

            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public Restorable createComponent(StateParameters params) {
                return null;
            }
        };
        // The connection and the user name are not part of the snapshot.
        state.put("database", databaseName);
        state.put("server", serverName);
        return state;
    }
}

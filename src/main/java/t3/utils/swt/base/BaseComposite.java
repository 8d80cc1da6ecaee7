package t3.utils.swt.base;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import t3.utils.components.ComponentInstance;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.state.ComponentState;
import t3.utils.swt.DialogSizes;

/**
 * A main-window tab working on a connection whose state (connection, tab title, input controls)
 * is kept and restored with the program's state framework.
 */
public abstract class BaseComposite extends Composite implements ComponentInstance {
    /** Data key naming a control registered with {@link #registerComponent}. */
    public static final String COMPONENT_KEY = "stateKey";

    private Connection connection;

    protected BaseComposite(Composite parent, int style, Connection connection) {
        super(parent, style);
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** Names a control whose value belongs to the kept state. */
    protected void registerComponent(Control control, String key) {
        // A second call on the same control replaces its key.
        control.setData(COMPONENT_KEY, key);
    }

    /** Keeps the connection's id. */
    protected void saveConnectionState(ComponentState state) {
        // Without a connection no id is written, and a restore then keeps the current connection.
        if (connection != null) {
            // Stored as text because restoreConnection parses it with UUID.fromString.
            state.put("connection.id", connection.getId().toString());
        }
    }

    /** Reconnects to the kept connection, if it is still open, and hands it on. */
    protected void restoreConnection(ComponentState state, Consumer<Connection> onConnected) {
        Object id = state.get("connection.id");
        // A null result skips the callback; a non-String value throws ClassCastException and a
        // malformed id IllegalArgumentException.
        Connection restored = id == null ? null : ConnectionManager.getInstance().getConnection(UUID.fromString((String) id));
        if (restored != null) {
            setConnection(restored);
            onConnected.accept(restored);
        }
    }

    /** Keeps the tab's title. */
    protected void saveTabState(ComponentState state) {
        try {
            CTabItem tab = DialogSizes.findTabItem(this);
            // A tab found while the window closes may already be disposed.
            if (tab != null && !tab.isDisposed()) {
                state.put("tab.title", tab.getText());
            }
        } catch (SWTException e) {
            // the window is being closed: its tabs are gone already
        }
    }

    /** Keeps the values of the input controls (the script). */
    protected void saveScriptState(ComponentState state) {
        saveControls(state);
    }

    /** Runs the task now if the tab is shown, else when it is first shown. */
    protected void runWhenShown(Runnable task) {
        if (isVisible()) {
            task.run();
            return;
        }
        // Only the first Show event runs the task.
        addListener(SWT.Show, new Listener() {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event) {
                // Removed before running, so a throwing task still runs only once.
                removeListener(SWT.Show, this);
                task.run();
            }
        });
    }

    /** Starts keeping the tab's state, once all its widgets exist. */
    public void initialize() {
        // Call only after every control is created and registered.
        initState();
    }
}

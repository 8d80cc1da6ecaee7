/*
 * Builds an SWT table of task-server usage records (client host, server, total bytes) and keeps it
 * current. One consumer, show, sets the viewer's input. It runs once at creation, on each status
 * the manager reports and on each settings save. A null status empties the table. Both listeners
 * are removed when the table is disposed, which ties their lifetime to the widget.
 */
package t3.utils.server3t.settings;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.server3t.Server3TConnection;
import t3.utils.server3t.Server3TManager;
import t3.utils.server3t.Server3TStatus;
import t3.utils.settings.SettingsListener;
import t3.utils.settings.SettingsStore;

/**
 * The task server's usage table (client host, server, bytes).
 */
public final class UsageTable {

    private UsageTable() {
    }

    /** The server column's text: host:port, or "-" when unknown. */
    static String formatServer(String server) {
        // Null and empty both become "-", so "" shows as "-" while "db1:27017" is shown unchanged.
        return server == null || server.isEmpty() ? "-" : server;
    }

    /** Builds the table of the configured task server's usage, kept up to date with its pings. */
    public static TableViewer create(Composite parent) {
        TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        column(viewer, "Client host", new HostLabelProvider());
        column(viewer, "Server", new ServerLabelProvider());
        column(viewer, "Total", new TotalBytesLabelProvider());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Status and settings listeners may run off the UI thread, so the input is set through
        // asyncExec. The isDisposed check covers a table closed before the posted runnable runs.
        Consumer<Server3TStatus> show = s -> viewer.getTable().getDisplay().asyncExec(() -> {
            if (!viewer.getTable().isDisposed()) {
                viewer.setInput(s == null ? List.of() : s.getUsage());
            }
        });
        SettingsStore settings = SettingsStore.getInstance();
        Runnable refresh = () -> show.accept(!settings.isServer3TEnabled() ? null : Optional.ofNullable(Server3TManager.getInstance()
                .getConnection(String.format("https://%s:%d", settings.getServer3THost(), settings.getServer3TPort())))
                .map(Server3TConnection::getStatus).orElse(null));
        // Fills the table at once from any status already known, instead of waiting for the next
        // ping or save.
        refresh.run();
        // The changed keys are ignored, so any save with changes recomputes the table from the
        // current host, port and enabled flag.
        SettingsListener changed = keys -> refresh.run();
        Server3TManager.getInstance().addStatusListener(show);
        settings.addChangeListener(changed);
        // Unregistering here stops the two singletons from holding and updating a viewer that no
        // longer exists.
        viewer.getTable().addDisposeListener(e -> {
            Server3TManager.getInstance().removeStatusListener(show);
            settings.removeChangeListener(changed);
        });
        return viewer;
    }

    /**
     * Each column gets a fixed width of 200 and the given label provider, in the order the calls
     * are made.
     */
    private static void column(TableViewer viewer, String title, ColumnLabelProvider provider) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(200);
        column.setLabelProvider(provider);
    }
}

package t3.dataman.listeners;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

import t3.utils.background.Operation;
import t3.utils.background.OperationManager;
import t3.utils.background.OperationTree;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSettings;
import t3.utils.export.ImportOptions;
import t3.utils.history.search.QueryManagerMenu;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateTrigger;
import t3.utils.jsonview.DocumentJsonDialogs;
import t3.utils.ScriptDocument;
import t3.utils.session.ShellContext;
import t3.dataman.intellishell.IntelliShellComposite;
import t3.utils.connman.ConnectionException;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.settings.SettingsStore;
import utils.jsonimport.ImportFactory;

/**
 * The main window, one per program run: the tab folder where the parts open their views, a
 * Tools menu where they add their entries, the operations panel, and the connection to the
 * MongoDB server named in the settings (mongo.host, mongo.port).
 */
public class AppController {

    /**
     * Set first thing in the constructor, so installers called from it already see this window
     * through getInstance.
     */
    private static AppController instance;

    private final Shell shell;
    private final CTabFolder tabFolder;
    private final Menu toolsMenu;
    private final Label statusLabel;
    private final OperationManager operations;
    /**
     * Null until the connect callback sets it on the UI thread; nothing here sets it back to null.
     */
    private Connection connection;

    /** Builds the main window on the display and makes it the instance. */
    public AppController(Display display) {
        instance = this;
        shell = new Shell(display);
        shell.setText("MongoDB Client");
        shell.setLayout(new GridLayout(1, false));

        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        MenuItem tools = new MenuItem(bar, SWT.CASCADE);
        tools.setText("&Tools");
        toolsMenu = new Menu(shell, SWT.DROP_DOWN);
        tools.setMenu(toolsMenu);
        MenuItem checkUpdates = new MenuItem(toolsMenu, SWT.PUSH);
        checkUpdates.setText("Check for &Updates...");
        checkUpdates.addListener(SWT.Selection, e -> UpdateManager.getInstance().checkForUpdates(UpdateTrigger.MANUAL));
        DocumentJsonDialogs.addMenuItems(toolsMenu, this);
        QueryManagerMenu.addMenuItems(toolsMenu, shell);
        ActionMenuItem.create("Open &IntelliShell", toolsMenu, e -> openIntelliShell());

        SashForm sash = new SashForm(shell, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tabFolder = new CTabFolder(sash, SWT.BORDER | SWT.CLOSE);
        Group group = new Group(sash, SWT.NONE);
        group.setText("Operations");
        group.setLayout(new FillLayout());
        // The lambda goes through operations() because a blank final field cannot be read by its
        // simple name in a lambda before it is assigned. The callback removes the given operation
        // from this same manager.
        operations = new OperationManager(op -> operations().removeOperation(op));
        operations.setHost(new OperationTree(group, operations));
        // Tabs get three quarters of the height and the operations panel one quarter.
        sash.setWeights(3, 1);
        ActionMenuItem.create("Export &Results...", toolsMenu, e -> {
            CTabItem selected = tabFolder.getSelection();
            // Only a tab whose control implements Exportable can export; any other selection does
            // nothing.
            if (selected != null && selected.getControl() instanceof app.utils.docsview.Exportable) {
                ((app.utils.docsview.Exportable) selected.getControl()).exportResults();
            }
        });
        ActionMenuItem.create("&Duplicate IntelliShell Tab", toolsMenu, e -> {
            CTabItem selected = tabFolder.getSelection();
            if (selected != null && selected.getControl() instanceof IntelliShellComposite) {
                CTabItem item = new CTabItem(tabFolder, SWT.CLOSE);
                item.setText(selected.getText());
                // The new tab is built from a snapshot of the selected tab's current state and
                // gets the same title.
                item.setControl(((IntelliShellComposite) selected.getControl()).createSnapshot()
                    .createTab(new t3.utils.components.ComponentContext("parent", tabFolder, "appWindow", this)));
                tabFolder.setSelection(item);
            }
        });

        statusLabel = new Label(shell, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        statusLabel.setText("Not connected");
        shell.setSize(1100, 800);
        // The installers run last, once the tab folder, Tools menu, operations manager and status
        // line exist, since they receive this window.
        app.utils.docsview.DocsMenu.install(this);
        app.tasks.TasksMenu.install(this);
        t3.utils.export.ExportMenu.install(this);
    }

    private OperationManager operations() {
        return operations;
    }

    /** The main window, or null before it is built. */
    public static AppController getInstance() {
        return instance;
    }

    /** The main window's shell. */
    public Shell getShell() {
        return shell;
    }

    /** The tab folder where the parts open their views. */
    public CTabFolder getTabFolder() {
        return tabFolder;
    }

    /** The Tools menu where the parts add their entries. */
    public Menu getToolsMenu() {
        return toolsMenu;
    }

    /** The manager of the operations shown in the operations panel. */
    public OperationManager getOperations() {
        return operations;
    }

    /** The program's connection manager. */
    public ConnectionManager getConnectionManager() {
        return ConnectionManager.getInstance();
    }

    /** The connection to the settings' server, or null while not connected. */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Connects to the server named in the settings on a background thread, shown as an operation;
     * the status line tells the outcome.
     */
    public void connect() {
        SettingsStore settings = SettingsStore.getInstance();
        String host = settings.getMongoHost();
        int port = settings.getMongoPort();
        // The id is a name-based UUID of "host:port", so the same settings always give the same
        // id; for example host "localhost" and port 27017 hash the name "localhost:27017".
        ConnectionSettings cs = new ConnectionSettings(java.util.UUID.nameUUIDFromBytes((host + ":" + port).getBytes()), "local", host, port);
        Operation op = operations.createTask(null, null, null, "Connect to " + host + ":" + port, 0);
        // Shows zero of one step until the connect result arrives.
        op.progress(0, 1);
        // The connect blocks, so it runs off the UI thread. The connection, status line and
        // operation are only changed in asyncExec callbacks on the UI thread.
        new Thread(() -> {
            try {
                Connection c = getConnectionManager().connect(cs);
                shell.getDisplay().asyncExec(() -> {
                    connection = c;
                    statusLabel.setText("Connected: " + c.getDisplayName() + ", MongoDB " + c.getVersion());
                    op.done("Connect", "Connected, MongoDB " + c.getVersion());
                });
            } catch (Exception e) {
                Logger.error(e, "Connection failed");
                shell.getDisplay().asyncExec(() -> {
                    statusLabel.setText("Not connected: " + e.getMessage());
                    op.error("Connect", e);
                });
            }
        }, "connect").start();
    }

    /** Runs export units (an export task's), each shown in the operations panel. */
    public void runExport(boolean disableCursorTimeout, boolean displaySimplifiedProgress,
                          String invalidCharReplacement, java.util.List<t3.utils.export.unit.ExportUnit> units) {
        // syncExec runs the export on the UI thread and keeps the calling thread waiting until
        // ExportRunner.run returns.
        shell.getDisplay().syncExec(() -> t3.utils.export.ExportRunner.run(units, invalidCharReplacement));
    }

    /**
     * Imports the units' JSON files into their collections through the program's JSON import (as
     * Import JSON does), one operation each in the operations panel; called from a task's thread.
     */
    public void runJsonImport(List<t3.utils.export.jsonimport.JsonImportUnit> units) {
        for (t3.utils.export.jsonimport.JsonImportUnit unit : units) {
            // A one-element array lets the lambda hand back the operation. syncExec guarantees it
            // is set before the import uses it.
            Operation[] op = new Operation[1];
            shell.getDisplay().syncExec(() -> op[0] = operations.createTask(null, null, null, "Import " + unit.getDescription(), 0));
            try {
                // The connection is looked up by the unit's target id, not taken from this
                // window's connection.
                Connection c = getConnectionManager().getConnection(unit.getTarget().getConnectionId());
                if (c == null) {
                    throw new IllegalStateException("The target connection is not open");
                }
                // The import runs on the caller's thread. A failing unit is logged and its
                // operation marked, and the loop goes on with the next unit.
                ImportFactory.create(unit.getFile(), c, unit.getTarget().getDatabase(), unit.getTarget().getCollection(),
                    new ImportOptions()).run(op[0]);
            } catch (Exception e) {
                Logger.error(e, "Import of {} failed", unit.getFile());
                shell.getDisplay().asyncExec(() -> op[0].error("Import", e));
            }
        }
    }

    /** Starts the program: the main window, connected to the settings' server. */
    public static void main(String[] args) {
        Display display = new Display();
        AppController app = new AppController(display);
        app.shell.open();
        // Connecting runs in the background; the IntelliShell tab opens only once the connection
        // is set.
        app.connect();
        app.openIntelliShellWhenConnected();
        UpdateManager.getInstance().checkForUpdates(UpdateTrigger.AUTOMATIC);
        while (!app.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Runs only after the event loop ends, that is, once the main shell is disposed.
        ConnectionManager.getInstance().closeAll();
        display.dispose();
    }

    // ---- what the IntelliShell tabs use of the main window ----

    /** True when the control is the selected tab's content. */
    public boolean isActiveEditor(Control control) {
        // False when no tab is selected.
        return tabFolder.getSelection() != null && tabFolder.getSelection().getControl() == control;
    }

    /** Opens a script file (chosen in a file dialog) into the document. */
    public void openScript(ScriptDocument document) {
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setFilterExtensions(new String[] {"*.js", "*.*"});
        String file = dialog.open();
        // A null path means the dialog was cancelled; the document is left untouched.
        if (file == null) {
            return;
        }
        try {
            // Files.readString decodes as UTF-8. A read or decoding error is shown on the document
            // and the dirty flag is not cleared.
            document.loadContent(file, Files.readString(Path.of(file)));
            document.setDirty(false);
            document.logOpenedFile(Path.of(file).getFileName().toString());
        } catch (Exception e) {
            document.showError("Unable to open " + file, e);
        }
    }

    /** Saves the document's script to its file (asking for one the first time). */
    public void saveScript(ScriptDocument document) {
        if (document.getFilePath() == null) {
            saveScriptAs(document);
        } else {
            saveScriptTo(document, document.getFilePath());
        }
    }

    /** Saves the document's script to a file chosen in a file dialog. */
    public void saveScriptAs(ScriptDocument document) {
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.js", "*.*"});
        // Makes the dialog ask before an existing file is replaced.
        dialog.setOverwrite(true);
        String file = dialog.open();
        if (file != null) {
            saveScriptTo(document, file);
        }
    }

    private void saveScriptTo(ScriptDocument document, String file) {
        try {
            // Path and dirty flag change only when saveContent returns true. Otherwise the
            // document keeps its previous path and stays dirty.
            if (document.saveContent(file, document.getEditorContent())) {
                document.setFilePath(file);
                document.setDirty(false);
            }
        } catch (Exception e) {
            document.showError("Unable to save " + file, e);
        }
    }

    /** The host of the IntelliShell tabs' result views. */
    public ShellContext getResultViewHost() {
        return resultViewHost;
    }

    /**
     * One instance is shared by every IntelliShell tab.
     */
    private final ShellContext resultViewHost = new ShellContext() {
    };

    /**
     * Shows or hides the results toolbar for the shell's window; this main window has no
     * results toolbar, so there is nothing to change.
     */
    public void showResultsToolbar(boolean show, Shell window) {
    }

    /** Same as {@link #showResultsToolbar(boolean, Shell)} for a documents view. */
    public void showDocs(boolean show, Shell window) {
        showResultsToolbar(show, window);
    }

    /** Hides the results toolbar (there is none here). */
    public void hideDocs() {
        showResultsToolbar(false, shell);
    }

    /** Updates the toolbar to the active tab (there is none here). */
    public void refreshToolbar() {
    }

    /** Opens an IntelliShell tab on the connection's database (setting mongo.database, default test). */
    public IntelliShellComposite openIntelliShell() {
        if (connection == null) {
            DialogUtils.showError(shell, "IntelliShell", "Not connected to a server.");
            return null;
        }
        // The tab item exists before the view is built. On a ConnectionException it is disposed
        // again, so no empty tab stays.
        CTabItem item = new CTabItem(tabFolder, SWT.CLOSE);
        item.setText("IntelliShell");
        try {
            IntelliShellComposite view = IntelliShellComposite.create(tabFolder, SWT.NONE, connection,
                    SettingsStore.getInstance().get("mongo.database", "test"), null, this, null, null);
            item.setControl(view);
            tabFolder.setSelection(item);
            // The error dialog is posted with asyncExec, so the callback may be called from any
            // thread; a null argument means no error.
            view.startShellAsync(() -> { }, e -> {
                if (e != null) {
                    shell.getDisplay().asyncExec(() -> DialogUtils.showException(shell, "Unable to start IntelliShell", (Throwable) e));
                }
            });
            return view;
        } catch (ConnectionException e) {
            item.dispose();
            DialogUtils.showException(shell, "Unable to open IntelliShell", e);
            return null;
        }
    }

    /** Opens an IntelliShell tab as soon as the connection is up (the program's start). */
    public void openIntelliShellWhenConnected() {
        // Checks every 200 ms and stops only when a connection is set or the window is disposed.
        shell.getDisplay().timerExec(200, () -> {
            if (shell.isDisposed()) {
                return;
            }
            if (connection == null) {
                openIntelliShellWhenConnected();
            } else {
                openIntelliShell();
            }
        });
    }
}

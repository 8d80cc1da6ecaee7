/*
 * Holds the settings tab that configures the Server 3T connection: host, port, certificate
 * checking and proxy mode. Clicking the test button runs captureInputs on the UI thread, copying
 * widget values into plain fields. It then runs validateInputs, which stops at the first error.
 * After that, a background task refreshes the license, connects, pings the server and, only on
 * success, saves the fields to SettingsStore. A status link shows whether Server 3T is configured,
 * and clicking it disables the configuration. The tab can be stored and restored as state through
 * StatefulComponent.
 */
package t3.utils.server3t.settings;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.net.Proxy;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.common.lic.client.LicenseManager;
import t3.utils.AppInfo;
import t3.utils.DaemonThread;
import t3.utils.Platform;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactories;
import t3.utils.settings.SettingsStore;
import t3.utils.proxy.ProxyConfig;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.state.ComponentState;
import t3.utils.state.StateParameters;
import t3.utils.state.StatefulComponent;
import t3.utils.connman.ProgressDialog;
import t3.utils.connman.server.ServerInfo;
import t3.utils.connman.server.ServerVersionInfo;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.validation.ValidationError;
import t3.utils.online.api.TaskServerClient;
import t3.utils.online.api.messages.PingRequest;
import t3.utils.online.api.messages.PingResponse;
import t3.utils.server3t.Server3TConnection;
import t3.utils.server3t.Server3TManager;
import t3.utils.server3t.Server3TStatus;

public final class ServerConfigTab extends Composite implements StatefulComponent
{
    /**
     * Shows "Not configured", or the version plus an anchor. Clicking that anchor calls
     * resetConfiguration.
     */
    private Link statusLink;

    /**
     * Bold copy of the root font for the section headings. It is created here, so it is disposed
     * together with the tab.
     */
    private Font headerFont;

    private Text hostText;
    private Text portText;
    private Button acceptAnySslButton;

    private Button appDefaultProxyButton;
    private Button customProxyButton;
    private Button directProxyButton;
    private Combo proxyProtocolCombo;
    private Text proxyHostText;
    private Text proxyPortText;

    private Button testButton;

    /**
     * These fields are copied from the widgets by captureInputs on the UI thread. The background
     * test task reads only these copies, never the widgets.
     */
    private String host;
    private String portString;
    /**
     * Zero marks a port text that did not parse. validateInputs rejects it through the 1 to 65535
     * range check.
     */
    private int port = 0;
    private boolean acceptAnySsl;

    /**
     * Holds "none", "custom" or "application", as chosen by the radio buttons in captureInputs.
     */
    private String proxyMode;
    private ProxyProtocol proxyProtocol;
    private String proxyHost;
    private String proxyPortString;
    private int proxyPort = 0;

   // ------------------------------------------------------------------------
    // Constructors
    //

    public static ServerConfigTab getOrCreate(Composite parent) {
        // Existing tabs are looked up by their parent, so asking twice for the same parent can
        // return the same tab.
        StateParameters p = new StateParameters("parent", parent);
        ServerConfigTab t = StatefulComponent.lookup(ServerConfigTab.class, p);
        if (t == null)
        {
            t = new ServerConfigTab(parent);
            // initState runs only for a freshly built tab; a tab found by the lookup is returned
            // as it is.
            t.initState();
        }

        return t;
    }

    public ServerConfigTab(Composite parent)
    {
        super(parent, SWT.NONE);
        buildUi(this);
    }

    public ServerConfigTab(
            ServerConfigTabState s, StateParameters p)
    {
        // Builds the widgets through the parent passed in the state parameters, then restores the
        // saved values into them.
        this((Composite) p.get("parent"));
        restoreState();
    }

    private static final String STATE_KEY = "Server3TConfigurationTabState";

    public static String getSubordinateStateKey() {
        return "server3TConfigurationTabState";
    }

    /**
     * Creates an empty state object and fills it from this tab through saveState.
     */
    public ServerConfigTabState createState() {
        ServerConfigTabState s = new ServerConfigTabState();
        saveState(s);
        return s;
    }

    @Override
    public ComponentState newSubordinateState() {
        return createState();
    }

    // ------------------------------------------------------------------------
    // Implementation
    // 
    
    private Text createPortText(Composite parent, int value) {
        // Shared by the server and proxy port fields; width is hinted at 50 pixels.
        Text t = WidgetFactories.TEXT.create(parent);
        t.setLayoutData(
                GridDataBuilder.create().
                hint(50, SWT.DEFAULT).
                build());
        // Values outside 1 to 65535 leave the field empty. For example, an unset port of 0 shows
        // nothing, while 8080 shows "8080".
        if (value > 0 && value <= 65535) {
            t.setText(Integer.toString(value));
        }
        // Five characters fits the largest port, 65535. Non-digit input is still allowed here and
        // caught later by parsing.
        t.setTextLimit(5);
        
        return t;
    }

    private Button createProxyButton(Composite parent, String text,
            String tooltip) {
        Button b = new Button(parent, SWT.RADIO);

        b.setLayoutData(
                GridDataBuilder.create().
                span(4, 1).
                indent(0, 4).
                build());
        b.setText(text);
        b.setToolTipText(tooltip);
        // Any radio change updates the enabled state of the custom proxy fields.
        b.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateProxyControls();
            }        
        });

        return b;
    }

    private void buildUi(Composite root)
    {
        // top-level UI setup
        root.setLayoutData(
                GridDataBuilder.create().
                grab(true, true).
                build());
        root.setLayout(
                GridLayoutBuilder.create().
                build());

        // header font
        {
            // If the root font has no font data, headerFont stays null and headings keep the
            // normal font.
            FontData[] data = root.getFont().getFontData();
            if (data.length > 0) {
                this.headerFont = new Font(Display.getDefault(),
                        data[0].getName(), data[0].getHeight(), SWT.BOLD);
                // Frees the native font resource when the tab is disposed.
                root.addDisposeListener((DisposeEvent e) -> {
                    this.headerFont.dispose();
                });
            }
        }

        // status link
        {
            Composite statusPanel = new Composite(root, SWT.NONE);
            statusPanel.setLayoutData(
                    GridDataBuilder.create().
                    grab(true, false).
                    align(SWT.FILL, SWT.CENTER).
                    build());
            statusPanel.setLayout(
                    GridLayoutBuilder.create().
                    columns(2).
                    build());

            Label l = new Label(statusPanel, SWT.NONE);
            l.setLayoutData(
                    GridDataBuilder.create().
                    grab(false, true).
                    align(SWT.FILL, SWT.CENTER).
                    build());
            l.setText("Status:");
            l.setFont(headerFont);

            statusLink = new Link(statusPanel, SWT.NONE);
            statusLink.setLayoutData(
                    GridDataBuilder.create().
                    grab(true, true).
                    align(SWT.FILL, SWT.CENTER).
                    indent(0, Platform.isMac() ? 4 : 0).
                    build());
            // The only anchor in the status text is "(Remove configuration)", so any link click
            // resets.
            statusLink.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    resetConfiguration();
                }
            });
        }

        {
            Label sep = new Label(root, SWT.HORIZONTAL | SWT.SEPARATOR);
            sep.setLayoutData(
                    GridDataBuilder.create().
                    grab(true, false).
                    indent(5, 0).
                    build());
        }


        // Connection settings
        {
            Composite p = new Composite(root, SWT.NONE);
            p.setLayoutData(
                    GridDataBuilder.create().
                    grab(true, false).
                    build());
            p.setLayout(
                    GridLayoutBuilder.create().
                    columns(4).
                    spacing(10, 10).
                    build());

            {
                Label l = new Label(p, SWT.NONE);
                l.setText("Connection settings:");
                l.setFont(headerFont);

                Label filler = new Label(p, SWT.NONE);
                filler.setLayoutData(
                        GridDataBuilder.create().
                        span(3, 1).
                        build());
            }

            {
                Label l = new Label(p, SWT.NONE);
                l.setText("Host name or address:");

                hostText = WidgetFactories.TEXT.create(p);
                hostText.setLayoutData(
                        GridDataBuilder.create().
                        hint(400, SWT.DEFAULT).
                        build());
                // Fields start from the stored settings, not from the last test attempt.
                hostText.setText(SettingsStore.getInstance().getServer3THost());
            }

            {
                Label l = new Label(p, SWT.NONE);
                l.setText("Port:");

                portText = createPortText(p,
                        SettingsStore.getInstance().getServer3TPort());
            }

            acceptAnySslButton = new Button(p, SWT.CHECK);
            acceptAnySslButton.setLayoutData(
                    GridDataBuilder.create().
                    span(2, 1).
                    build());
            acceptAnySslButton.setText("Accept any server SSL certificate");
            acceptAnySslButton.setToolTipText("If selected, we won't verify " +
                    "the SSL certificate presented by the server.");
            // When checked, the flag is passed to TaskServerClient.connect and saved with the
            // configuration.
            acceptAnySslButton.setSelection(SettingsStore.getInstance().isServer3TAcceptAnyCertificate());
        }

        {
            Label sep = new Label(root, SWT.HORIZONTAL | SWT.SEPARATOR);
            sep.setLayoutData(
                    GridDataBuilder.create().
                    grab(true, false).
                    indent(5, 0).
                    build());
        }

        // Proxy settings
        {
            Composite p = new Composite(root, SWT.NONE);
            p.setLayoutData(
                    GridDataBuilder.create().
                    grab(true, false).
                    build());
            p.setLayout(
                    GridLayoutBuilder.create().
                    columns(4).
                    spacing(10, 10).
                    build());

            {
                Label l = new Label(p, SWT.NONE);
                l.setText("Proxy settings:");
                l.setFont(headerFont);

                Label filler = new Label(p, SWT.NONE);
                filler.setLayoutData(
                        GridDataBuilder.create().
                        span(3, 1).
                        build());
            }

            ProxyConfig proxy;

            {
                // Mac tooltips get a space where other platforms get a line break.
                char lineBreak = Platform.isMac() ? ' ' : '\n';
                appDefaultProxyButton = createProxyButton(p,
                        "Application default proxy (see Network tab in " +
                        (Platform.isMac() ? AppInfo.getName() : "Edit") +
                        " → Preferences...)",
                        "If selected, connections to this server will be " +
                        "established through" + lineBreak +
                        "the proxy, configured globally for the application. " +
                        "If it's not set," + lineBreak +
                        "connections will be established directly.");

                customProxyButton = createProxyButton(p,
                        "Custom proxy", "If selected, connections to this " + 
                        "server will be established " + "through" +
                        lineBreak + "the specified HTTP proxy.");

                Label l = new Label(p, SWT.NONE);
                l.setText("Protocol:");

                proxyProtocolCombo = WidgetFactories.COMBO.create(p);
                proxyProtocolCombo.setLayoutData(
                        GridDataBuilder.create().
                        align(SWT.LEFT, SWT.CENTER).
                        span(3, 1).
                        hint(150, SWT.DEFAULT).
                        build());
                // Only HTTP and SOCKS can be chosen; NONE has no item.
                proxyProtocolCombo.setItems(new String[] {
                    ProxyProtocol.HTTP.getText(),
                    ProxyProtocol.SOCKS.getText() });
                
                proxy = 
                        SettingsStore.getInstance().getServer3TProxy();
                // A stored protocol of NONE, or any other value, leaves the combo with no
                // selection.
                switch (proxy.getProtocol()) {
                    case HTTP:
                        proxyProtocolCombo.select(
                                proxyProtocolCombo.indexOf("HTTP"));
                        break;
                    case SOCKS:
                        proxyProtocolCombo.select(
                                proxyProtocolCombo.indexOf("SOCKS"));
                        break;
                    case NONE:
                    default:
                        proxyProtocolCombo.clearSelection();
                        break;
                }
            }

            {
                Label l = new Label(p, SWT.NONE);
                l.setText("Host name or address:");

                proxyHostText = WidgetFactories.TEXT.create(p);
                proxyHostText.setLayoutData(
                        GridDataBuilder.create().
                        hint(400, SWT.DEFAULT).
                        build());
                proxyHostText.setText(proxy.getHost());
            }

            {
                Label l = new Label(p, SWT.NONE);
                l.setText("Port:");

                proxyPortText = createPortText(p, proxy.getPort());
            }

            directProxyButton = createProxyButton(p, "Direct/No proxy",
                    "If selected, connections to this server will be " +
                    "established directly.");
            // The default label shares the "application" branch, so an unknown stored mode selects
            // the application default proxy.
            switch (SettingsStore.getInstance().getServer3TProxyMode()) {
                default:
                case "application":
                    appDefaultProxyButton.setSelection(true);
                    break;
                case "none":
                    directProxyButton.setSelection(true);
                    break;
                case "custom":
                    customProxyButton.setSelection(true);
                    break;
            }
        }

        {
            Label sep = new Label(root, SWT.HORIZONTAL | SWT.SEPARATOR);
            sep.setLayoutData(
                    GridDataBuilder.create().
                    grab(true, false).
                    indent(5, 0).
                    build());
        }

        // Control panel.
        {
            Composite buttonPanel = new Composite(root, SWT.NONE);
            buttonPanel.setLayoutData(
                    GridDataBuilder.create().
                    grab(true, false).
                    build());
            buttonPanel.setLayout(
                    GridLayoutBuilder.create().
                    build());

            testButton = new Button(buttonPanel, SWT.NONE);
            testButton.setText("Test connection and apply configuration");
            testButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    testConnection();
                }
            });
        }

        // Syncs the proxy fields with the radio button just selected; without this they would stay
        // enabled until the first click.
        updateProxyControls();

        // Shows "0.0.0" when Server 3T is enabled but no connection is registered for the stored
        // endpoint.
        if (SettingsStore.getInstance().isServer3TEnabled()) {
            String endpoint = String.format("https://%s:%d",
                    SettingsStore.getInstance().getServer3THost(),
                    SettingsStore.getInstance().getServer3TPort());
            updateStatus(
                    Optional.ofNullable(Server3TManager.getInstance().getConnection(endpoint)).
                    map(connection -> connection.getServerInfo().getVersion()).
                    orElse("0.0.0"));
        } else {
            updateStatus(null);
        }

        // Listen for updates about Server 3T connections.
        Consumer<Server3TStatus> listener = 
            (Server3TStatus info) -> getDisplay().asyncExec(() -> {
                String v = ServerInfo.parse(info.getServerVersion()).
                        map(ServerVersionInfo::getVersion).orElse("0.0.0");
                updateStatus(v);
        });
        Server3TManager.getInstance().addStatusListener(listener);
        // Removing the listener on dispose stops status events from updating a disposed link.
        addDisposeListener(e -> 
            Server3TManager.getInstance().removeStatusListener(listener));
    }
    
    private void captureInputs() {
        host = hostText.getText().trim();
        portString = portText.getText().trim();
        acceptAnySsl = acceptAnySslButton.getSelection();

        // Direct wins over custom, and with neither selected the mode falls back to "application".
        proxyMode = (directProxyButton.getSelection()) ? "none" : 
                (customProxyButton.getSelection()) ? "custom" : 
                "application";
        proxyProtocol = ProxyProtocol.fromText(
                proxyProtocolCombo.getText().trim());
        proxyHost = proxyHostText.getText().trim();
        proxyPortString = proxyPortText.getText().trim();

        // Reset before parsing so a bad value never keeps the port from the previous click.
        // Example: "abc" leaves 0, and "70000" parses but fails the range check later.
        port = 0;
        try {
            port = Integer.parseInt(portString);
        } catch (NumberFormatException ex) {
            // Ignore; an invalid port is reported by validateInputs().
        }
        
        proxyPort = 0;
        try {
            proxyPort = Integer.parseInt(proxyPortString);
        } catch (NumberFormatException ex) {
            // Ignore; an invalid port is reported by validateInputs().
        }
    }

    /**
     * Returns the first problem found, or null when every input is acceptable. Presence checks
     * come before range checks. So with custom proxy mode, an empty proxy host is reported even
     * when the server port is also out of range.
     */
    private ValidationError validateInputs() {
        if (host.isEmpty()) {
            return new ValidationError("Server",
                    "Please specify a host name or address.",
                    () -> {
                hostText.setFocus();
            }); }

        if (portString.isEmpty()) {
            return new ValidationError("Server",
                    "Please specify a port number.",
                    () -> {
                portText.setFocus();
            });
        }

        // Proxy fields are only checked for custom mode, so leftover proxy values never block
        // other modes.
        if ("custom".equals(proxyMode)) {
            if (proxyHost.isEmpty()) {
                return new ValidationError("Server",
                        "Please specify a proxy host name or address.",
                        () -> {
                    proxyHostText.setFocus();
                });
            }

            if (proxyPortString.isEmpty()) {
                return new ValidationError("Server",
                        "Please specify a proxy port number.",
                        () -> {
                    proxyPortText.setFocus();
                });
            }

            // NONE here means no usable protocol was chosen in the combo.
            if (proxyProtocol == ProxyProtocol.NONE) {
                return new ValidationError("Server",
                        "Please specify a proxy protocol.",
                        () -> {
                    proxyProtocolCombo.setFocus();
                });
            }
        }

        // Catches both unparsed input (port 0) and values such as 70000.
        if (port <= 0 || port > 65535) {
            return new ValidationError("Server",
                    "Please specify a valid port number.",
                    () -> {
                portText.setFocus();
            });
        }

        if ("custom".equals(proxyMode)) {
            // Checked only after every presence check has passed, and only for custom mode.
            if (proxyPort <= 0 || proxyPort > 65535) {
                return new ValidationError("Server",
                        "Please specify a valid proxy port number.",
                        () -> {
                    proxyPortText.setFocus();
                });
            }
        }

        return null;
    }

    // ------------------------------------------------------------------------
    // Event handlers
    //

    final void resetConfiguration() {
        // Only the enabled flag is cleared and saved; the stored host, port and proxy stay in
        // settings and still prefill the form.
        SettingsStore.getInstance().setServer3TEnabled(false);
        SettingsStore.getInstance().save();

        updateStatus(null);
    }

    /**
     * The version is shown only while Server 3T is enabled; when disabled it is ignored and may be
     * null. The method is called from the constructor, the status listener, the reset handler and
     * the test task's UI callback.
     */
    private synchronized void updateStatus(String version) {
        if (statusLink.isDisposed()) return;

        if (SettingsStore.getInstance().isServer3TEnabled()) {
            // The <a> tags make the Link render the last part as a clickable anchor.
            statusLink.setText(
                    "Configured. Server 3T version: " + version +
                    " <a>(Remove configuration)</a>");
        } else {
            statusLink.setText("Not configured");
        }
        // Relayout is needed because the text length changes between the two states.
        statusLink.getParent().layout();
    }

    final void updateProxyControls() {
        // All three custom proxy fields follow the custom radio button and are enabled only while
        // it is selected.
        proxyProtocolCombo.setEnabled(customProxyButton.getSelection());
        proxyHostText.setEnabled(customProxyButton.getSelection());
        proxyPortText.setEnabled(customProxyButton.getSelection());
    }

    /**
     * Turns a mode string into a java.net.Proxy. "application" delegates to the app-wide proxy
     * setting, and "custom" builds one from the given protocol, host and port.
     */
    public Proxy selectProxy(
        String mode, ProxyProtocol protocol, String host, int port)
    {
        switch (mode) {
            case "none":
                return Proxy.NO_PROXY;
                
            case "application":
                return SettingsStore.getInstance().getApplicationProxy();
            
            case "custom":
                return new ProxyConfig(protocol, host, port).toProxy();
        }
        
        // Default to no proxy.
        return Proxy.NO_PROXY;
    }

    private void saveConfiguration() {
        // Saving also sets Server 3T as enabled, which is what makes updateStatus show
        // "Configured".
        SettingsStore.getInstance().setServer3TEnabled(true);
        SettingsStore.getInstance().setServer3THost(host);
        SettingsStore.getInstance().setServer3TPort(port);
        SettingsStore.getInstance().setServer3TAcceptAnyCertificate(acceptAnySsl);
        SettingsStore.getInstance().setServer3TProxyMode(proxyMode);
        // The proxy host, port and protocol are stored even when the mode is not custom, so they
        // are kept for later.
        SettingsStore.getInstance().setServer3TProxy(
                new ProxyConfig(
                        proxyProtocol, proxyHost, proxyPort));
        SettingsStore.getInstance().save();
    }

    /**
     * Protected so another executor can be supplied. Daemon threads mean a hanging test does not
     * keep the JVM alive.
     */
    protected ListeningExecutorService createExecutor() {
        return MoreExecutors.listeningDecorator(
                Executors.newCachedThreadPool(
                        (Runnable r) -> new DaemonThread(r , "Server 3T Connection Test")));
    }

    final void testConnection()
    {
        // Must run on the UI thread before the task is submitted, because the worker reads only
        // the copied fields.
        captureInputs();
        
        ValidationError error;
        // On a validation error no connection is tried. The user sees a warning and focus moves to
        // the field at fault.
        if ((error = validateInputs()) != null) {
            DialogUtils.showWarning(
                    testButton.getShell(),
                    error.title, error.description);
            if (error.focusAction != null) {
                error.focusAction.run();
            }
            return;
        }

        // Each test gets its own executor, so cancelling one test shuts down only that executor.
        ListeningExecutorService svc = createExecutor();

        final ProgressDialog progress = new ProgressDialog(
                testButton.getShell(), true);
        // shutdownNow interrupts the running worker when the user cancels.
        progress.addCancelListener(svc::shutdownNow);
        // On close, the shutdown is queued to the UI thread instead of running inside the close
        // callback.
        progress.addCloseListener(() -> 
            Display.getDefault().asyncExec(svc::shutdownNow));

        progress.open(
                "Testing connection to Server 3T",
                host + ":" + port);

        ListenableFuture<?> test = svc.submit(() -> {
            // The license is refreshed before connecting; an exception here is caught by the outer
            // handler and logged to the dialog.
            progress.setTask("Refreshing license information");
            LicenseManager.getInstance().refresh();
            
            progress.logStep("Setting up connection to Server 3T instance at " + host + ":" + port);
            try
            {
                progress.logStep("Testing connection to Server 3T");
                try
                {
                    // Uses the proxy from the captured mode. For "application" it is the app-wide
                    // proxy at this moment.
                    TaskServerClient client = TaskServerClient.connect(
                            host, port, selectProxy(proxyMode, proxyProtocol, proxyHost, proxyPort),
                            acceptAnySsl);
                    
                    // The current time in milliseconds is sent as the ping payload. A response
                    // that is not valid becomes an IOException and goes to the dialog log.
                    PingResponse res = client.send(
                        new PingRequest(
                            String.valueOf(System.currentTimeMillis())));
                            
                    if (!res.isValid()) {
                        throw new IOException("Server returned invalid payload");
                    }

                    ServerInfo info = Server3TManager.getInstance().getConnection(
                        client.getUrl()).getServerInfo();
                    progress.logStep(String.format(
                        "Successfully connected to the Server 3T " +
                        "instance, version %s", info.getVersion()));

                    progress.logStep("Applying new Server 3T configuration");
                    // Settings are written only after a valid ping and server info, so a failed
                    // test leaves the previous configuration unchanged.
                    saveConfiguration();
                    progress.setSucceeded();
                    progress.logResult("Successfully applied new Server 3T configuration");

                    // Posted to the UI thread because this runs on the executor thread.
                    DialogSizes.asyncExec(() -> updateStatus(info.getVersion()));
                }
                catch (Exception ex)
                {
                    progress.logError(ex);
                }
            }
            catch (Exception ex)
            {
                progress.logError(ex);
                return;
            } finally {
                // Always tells the dialog the task has ended, whether it succeeded, failed or was
                // interrupted.
                progress.done();
            }
        });

        // Waits for the test task; cancelling the dialog interrupts the wait.
        Thread t = new DaemonThread(
                () -> {
            try {
                // Errors are already logged to the dialog by the task, so the waiter only blocks
                // and ignores them.
                test.get();
            } catch (CancellationException | ExecutionException | InterruptedException ex) {
                // Ignore.
            }}, "Server3TConfigurationTab::testConnectionButtonPressed");
        // Registered before start, so a cancel at any time interrupts the wait.
        progress.addCancelListener(t::interrupt);
        t.start();
    }

}

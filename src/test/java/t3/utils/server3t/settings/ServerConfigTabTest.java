package t3.utils.server3t.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import stubs.TaskServerStandIn;
import t3.utils.online.api.TaskServerClient;
import t3.utils.online.api.messages.PingRequest;
import t3.utils.online.api.messages.PingResponse;
import t3.utils.server3t.UsageRecord;
import t3.utils.settings.SettingsStore;

/** The task-server settings tab (test and apply, validation, status) and the quota labels. */
class ServerConfigTabTest {

    /**
     * Created once in start() and shared by every test; each test disposes the widgets it creates
     * but keeps the shell.
     */
    static HttpsServer server;
    static Display display;
    static Shell shell;

    @BeforeAll
    static void start() throws Exception {
        // Set before the server, the display or any test touches the settings store, so the store
        // can read the test directory.
        System.setProperty(SettingsStore.DIR_PROPERTY, "target/test-settings");
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort(); the 4096 matches the "4.0 KB of 4.0 KB" quota asserted later.
        server = TaskServerStandIn.start(0, 4096);
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setLayout(new GridLayout());
    }

    @AfterAll
    static void stop() {
        shell.dispose();
        server.stop(0);
    }

    /**
     * Depth-first walk in child order that also descends into matching composites; it appends to
     * and returns out, and this order is what tests rely on when they take the first Text as host
     * and the second as port.
     */
    static <T extends Control> List<T> find(Composite c, Class<T> type, List<T> out) {
        for (Control child : c.getChildren()) {
            if (type.isInstance(child)) {
                out.add(type.cast(child));
            }
            if (child instanceof Composite) {
                find((Composite) child, type, out);
            }
        }
        return out;
    }

    /**
     * Dispatches events, sleeping when none is pending, until done is true or 15 seconds pass; it
     * returns silently on timeout, so callers assert afterwards.
     */
    static void pumpUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** Clicks Test and returns the text of the warning it opens, if any (the warning is closed). */
    static String clickTest(ServerConfigTab tab) {
        List<String> warning = new ArrayList<>();
        // A modal dialog opened by the click runs its own event loop and would block
        // notifyListeners until closed, so this timer checks every 100 ms for a visible
        // application-modal shell other than the test shell, copies its label texts and closes it,
        // and otherwise reschedules itself.
        Runnable closer = new Runnable() {
            public void run() {
                for (Shell s : display.getShells()) {
                    if (s != shell && s.isVisible() && (s.getStyle() & SWT.APPLICATION_MODAL) != 0) {
                        find(s, Label.class, new ArrayList<>()).forEach(l -> warning.add(l.getText()));
                        s.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closer);
        // get() throws if no button's text starts with the Test label.
        Button test = find(tab, Button.class, new ArrayList<>()).stream()
                .filter(b -> b.getText().startsWith("Test connection")).findFirst().get();
        // The selection handler runs synchronously here; any warning it opens is closed by the
        // timer above.
        test.notifyListeners(SWT.Selection, null);
        // A negative delay cancels the pending closer, so a timer left over from a click without a
        // warning cannot close a later dialog.
        display.timerExec(-1, closer);
        // Empty when no warning appeared, which is what a valid configuration gives.
        return String.join(" ", warning);
    }

    @Test
    void testConnectionAppliesAndRemoveConfiguration() {
        ServerConfigTab tab = new ServerConfigTab(shell);
        List<Text> texts = find(tab, Text.class, new ArrayList<>());
        texts.get(0).setText("127.0.0.1");
        texts.get(1).setText(String.valueOf(server.getAddress().getPort()));
        // Turns on the first check-style button in traversal order.
        find(tab, Button.class, new ArrayList<>()).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get().setSelection(true);
        assertEquals("", clickTest(tab));
        Link status = find(tab, Link.class, new ArrayList<>()).get(0);
        // The status link is updated after the connection test finishes, so the loop must run
        // until it shows the configured text.
        pumpUntil(() -> status.getText().startsWith("Configured"));
        // Two words in the middle are left open; the version 1.0.0 and the remove link must match
        // exactly.
        assertTrue(status.getText().matches("Configured\\. \\w+ \\w+ version: 1\\.0\\.0 <a>\\(Remove configuration\\)</a>"), status.getText());
        // A successful Test also writes the port to the settings store.
        assertEquals(server.getAddress().getPort(), SettingsStore.getInstance().getServer3TPort());
        // The reset is asserted without pumping, so it takes effect on the store and the status
        // link synchronously.
        tab.resetConfiguration();
        assertFalse(SettingsStore.getInstance().isServer3TEnabled());
        assertEquals("Not configured", status.getText());
        tab.dispose();
    }

    @Test
    void settingsValidation() {
        ServerConfigTab tab = new ServerConfigTab(shell);
        List<Text> texts = find(tab, Text.class, new ArrayList<>());
        // Each check triggers one validation message: an empty host is reported first, then 99999,
        // which is above the TCP maximum of 65535, then an empty port.
        texts.get(0).setText("");
        assertTrue(clickTest(tab).contains("Please specify a host name or address."));
        texts.get(0).setText("127.0.0.1");
        texts.get(1).setText("99999");
        assertTrue(clickTest(tab).contains("Please specify a valid port number."));
        texts.get(1).setText("");
        assertTrue(clickTest(tab).contains("Please specify a port number."));
        tab.dispose();
    }

    @Test
    void quotaLinkAndUsageLabels() throws Exception {
        // The store is filled before the composite is built so that it has a server to query.
        SettingsStore.getInstance().setServer3TEnabled(true);
        SettingsStore.getInstance().setServer3THost("127.0.0.1");
        SettingsStore.getInstance().setServer3TPort(server.getAddress().getPort());
        QuotaLinkComposite quota = new QuotaLinkComposite(shell, true);
        PingResponse res = TaskServerClient.connect("127.0.0.1", server.getAddress().getPort(), Proxy.NO_PROXY, true)
                .send(new PingRequest("p"));
        Link link = find(quota, Link.class, new ArrayList<>()).get(0);
        // The quota link starts empty and is filled asynchronously.
        pumpUntil(() -> !link.getText().isEmpty());
        assertTrue(link.getText().matches("Remaining \\w+ \\w+ quota: 4\\.0 KB of 4\\.0 KB .*"), link.getText());
        // 1536 bytes is 1.5 × 1024, shown as "1.5 KB"; the null server column is shown as "-".
        UsageRecord r = new UsageRecord("10.0.0.5", null, 1536);
        assertEquals("1.5 KB", new TotalBytesLabelProvider().getText(r));
        assertEquals("-", new ServerLabelProvider().getText(r));
        assertEquals("10.0.0.5", new HostLabelProvider().getText(r));
        assertTrue(res.getStatus().getUsage().isEmpty());
        // the usage table of the settings window follows the pings, and empties when the server is removed
        org.eclipse.swt.widgets.Table table = UsageTable.create(shell).getTable();
        TaskServerClient client = TaskServerClient.connect("127.0.0.1", server.getAddress().getPort(), Proxy.NO_PROXY, true);
        // Running a task and then pinging gives the server a usage entry for this client, which
        // the table should pick up.
        client.send(new t3.utils.online.runningtasks.ExecuteTaskOperation(new t3.tasks.TaskState("u", "u", "ExportTask", "{}")));
        client.send(new PingRequest("q"));
        pumpUntil(() -> table.getItemCount() == 1);
        assertEquals(client.getUrl().substring("https://".length()), table.getItem(0).getText(1));
        // Disabling and saving the setting is what makes the table empty itself, so the loop waits
        // for zero rows.
        SettingsStore.getInstance().setServer3TEnabled(false);
        SettingsStore.getInstance().save();
        pumpUntil(() -> table.getItemCount() == 0);
        assertEquals(0, table.getItemCount());
        table.dispose();
        quota.dispose();
    }
}

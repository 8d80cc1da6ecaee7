/*
 * Starts an in-memory MongoServer, points the settings' mongo.port at it, opens the main window
 * and connects, then spins the SWT event loop for up to 20 seconds until a connection appears. It
 * then checks that the controller is the registered instance, that the server reports version
 * 5.0.0 and that the operations panel holds a finished connect operation with matching status
 * text. The finally block disposes the window, closes connections and stops the server even when
 * an assertion fails.
 */
package t3.dataman.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.background.Operation;
import t3.utils.background.OperationStatus;
import t3.utils.settings.SettingsStore;

/** The main window opens, connects to the settings' server and shows the connect operation. */
class AppControllerTest {

    @Test
    void startsConnectedWithOperationsPanel() {
        MongoServer server = MongoStandIn.start(0);
        Display display = Display.getDefault();
        AppController app = new AppController(display);
        try {
            SettingsStore.getInstance().set("mongo.port", String.valueOf(server.getLocalAddress().getPort()));
            app.getShell().open();
            app.connect();
            long end = System.currentTimeMillis() + 20000;
            while (app.getConnection() == null && System.currentTimeMillis() < end) {
                // With no event waiting, sleep blocks until the next one instead of spinning.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            assertNotNull(app.getConnection());
            assertSame(app, AppController.getInstance());
            assertEquals("5.0.0", app.getConnection().getVersion());
            List<?> tasks = app.getOperations().getTasks();
            assertTrue(tasks.stream().map(Operation.class::cast).anyMatch(op -> op.getStatus() == OperationStatus.DONE
                    && op.getStatusText().equals("Connected, MongoDB 5.0.0")));
        } finally {
            app.getShell().dispose();
            app.getConnectionManager().closeAll();
            server.shutdownNow();
        }
    }
}

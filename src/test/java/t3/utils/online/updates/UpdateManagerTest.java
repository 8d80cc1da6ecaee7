package t3.utils.online.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.UpdateServiceStandIn;
import t3.dataman.listeners.AppController;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.updates.dialog.UpdateAvailableDialog;
import t3.utils.gui.updates.dialog.UpdateAvailableSkipDialog;
import t3.utils.gui.updates.dialog.UpdateReadySkipDialog;
import t3.utils.gui.updates.dialog.UpdateRequiredDialog;
import t3.utils.settings.SettingsStore;

/** The update check against the update service stand-in, the dialogs it opens and the choices kept. */
class UpdateManagerTest {

    /**
     * Settings keys the update code writes in these tests; the reminders key carries the offered
     * version.
     */
    private static final String[] KEYS = { "updates.url", "updates.skippedVersion", "updates.remindAfter",
        "updates.reminders.2.0.0", "updates.downloadedVersion", "updates.downloadedFile", "updates.installOnStart" };

    private final Display display = Display.getDefault();
    private final UpdateManager manager = UpdateManager.getInstance();
    /**
     * Dialogs opened through show, closed after each test.
     */
    private final List<Dialog> dialogs = new ArrayList<>();
    private AppController app;
    private HttpServer service;

    @BeforeEach
    void openMainWindow() {
        clearSettings();
        app = new AppController(display);
        app.getShell().open();
    }

    @AfterEach
    void closeAll() {
        dialogs.forEach(d -> d.close());
        app.getShell().dispose();
        // service is set by offer, which every test calls, so it is non-null here.
        service.stop(0);
        clearSettings();
    }

    private static void clearSettings() {
        for (String key : KEYS) {
            // Setting null removes the value, and save persists the cleared state.
            SettingsStore.getInstance().set(key, null);
        }
        SettingsStore.getInstance().save();
    }

    private UpdateManager.UpdateInfo offer(boolean required, boolean covered, boolean failing) throws Exception {
        service = UpdateServiceStandIn.start(0, "2.0.0", required, covered, failing);
        SettingsStore.getInstance().set("updates.url", "http://127.0.0.1:" + service.getAddress().getPort() + "/updates");
        return manager.fetch();
    }

    private Dialog show(UpdateManager.UpdateInfo info, UpdateTrigger trigger) {
        // showUpdate returns null when no dialog is due, and only real dialogs are recorded.
        Dialog dialog = manager.showUpdate(info, trigger);
        if (dialog != null) {
            dialogs.add(dialog);
        }
        return dialog;
    }

    @Test
    void downloadThenReadyDialog() throws Exception {
        Dialog available = show(offer(false, true, false), UpdateTrigger.MANUAL);
        assertInstanceOf(UpdateAvailableSkipDialog.class, available);
        // Fires the Selection listeners directly, as a click would.
        press(available, "Download now");
        long end = System.currentTimeMillis() + 10000;
        // Runs the SWT event loop for up to 10 seconds until the download posts a notification.
        while (NotificationManager.instance.getNotifications().isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertEquals("Update downloaded", NotificationManager.instance.getNotifications().get(0).getTitle());
        Path file = Path.of(SettingsStore.getInstance().get("updates.downloadedFile", ""));
        assertEquals("update 2.0.0\n", Files.readString(file));
        // A fresh fetch after the download opens the ready dialog instead of the available one.
        assertInstanceOf(UpdateReadySkipDialog.class, show(manager.fetch(), UpdateTrigger.MANUAL));
    }

    @Test
    void requiredRemindersRunOutThenOnlyDownloadIsLeft() throws Exception {
        UpdateManager.UpdateInfo info = offer(true, true, false);
        assertInstanceOf(UpdateRequiredDialog.class, show(info, UpdateTrigger.MANUAL));
        // A required update starts with three reminders.
        assertEquals(3, manager.getRemindMeLaterCount());
        // Optional reminders (skippable updates) do not count.
        manager.remindMeLater(true);
        assertEquals(3, manager.getRemindMeLaterCount());
        manager.remindMeLater(false);
        manager.remindMeOnNextStart(false);
        // Later and next-start reminders count against the same three: 3 - 1 - 1 - 1 = 0.
        manager.remindMeLater(false);
        assertEquals(0, manager.getRemindMeLaterCount());
        Dialog last = show(info, UpdateTrigger.MANUAL);
        // With no reminders left only the download button stays enabled; buttons are matched by
        // the start of their text.
        assertFalse(button(last, "Remind me later").isEnabled());
        assertFalse(button(last, "Remind me on next").isEnabled());
        assertTrue(button(last, "Download now").isEnabled());
    }

    @Test
    void skippedVersionStaysQuietOnlyAtStart() throws Exception {
        UpdateManager.UpdateInfo info = offer(false, true, false);
        show(info, UpdateTrigger.MANUAL);
        manager.skipThisVersion();
        // After skipping, an automatic check shows nothing, but a manual check still shows the
        // offer.
        assertNull(show(info, UpdateTrigger.AUTOMATIC));
        assertNotNull(show(info, UpdateTrigger.MANUAL));
        // A version the licence does not cover gets the renewal dialog instead.
        service.stop(0);
        assertInstanceOf(UpdateAvailableDialog.class, show(offer(false, false, false), UpdateTrigger.MANUAL));
        // Parts are compared as numbers, not text, so 1.10 beats 1.9; and 1.0 is not reported
        // newer than 1.0.0.
        assertTrue(UpdateManager.isNewer("1.10", "1.9"));
        assertFalse(UpdateManager.isNewer("1.0", "1.0.0"));
    }

    @Test
    void updateScheduledForNextStartIsTakenUpAtStart() throws Exception {
        show(offer(false, true, false), UpdateTrigger.MANUAL);
        manager.scheduleUpdate();
        // Scheduling records the offered version under updates.installOnStart.
        assertEquals("2.0.0", SettingsStore.getInstance().get("updates.installOnStart", null));
        SettingsStore.getInstance().set("updates.url", "http://127.0.0.1:9/updates");
        manager.checkForUpdates(UpdateTrigger.AUTOMATIC);
        assertNull(SettingsStore.getInstance().get("updates.installOnStart", null));
    }

    private static void press(Dialog dialog, String text) {
        button(dialog, text).notifyListeners(SWT.Selection, new Event());
    }

    private static Button button(Dialog dialog, String text) {
        return find(dialog.getShell(), text);
    }

    /**
     * Depth-first search through nested composites for the first button whose text starts with
     * text; null when none matches.
     */
    private static Button find(Composite parent, String text) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && ((Button) c).getText().startsWith(text)) {
                return (Button) c;
            }
            if (c instanceof Composite) {
                Button b = find((Composite) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}

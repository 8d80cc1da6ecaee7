/*
 * Drives the notification popup through its real SWT widgets. Each test opens the application's
 * main window, calls the NotificationManager singleton, then finds labels and tool items in the
 * dialog's shell by their text and fires events on them directly instead of using real mouse
 * input. The stacked popup test walks the list with Next and Previous, runs an action and
 * dismisses entries; the toast test pumps the event loop until the timed dialog closes itself.
 * Both the manager and SettingsStore are shared, so the first test ends with Dismiss all and the
 * second resets the timeout setting in a finally block.
 */
package t3.utils.gui.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.dataman.listeners.AppController;
import t3.utils.settings.SettingsStore;

/** The stacked notification popup over the main window, and the timed toast. */
class NotificationManagerTest {

    private final Display display = Display.getDefault();
    private AppController app;

    @BeforeEach
    void openMainWindow() {
        // The popup sits over the main window, so one is built and opened before each test and
        // disposed after it.
        app = new AppController(display);
        app.getShell().open();
    }

    @AfterEach
    void closeMainWindow() {
        app.getShell().dispose();
    }

    @Test
    void stackedPopupSwitchesDismissesAndRunsActions() {
        List<String> ran = new ArrayList<>();
        NotificationManager.instance.show(List.of(note("A", ran), note("B", ran), note("C", ran)));
        NotificationDialog dialog = NotificationManager.instance.getNotificationDialog();
        assertNotNull(dialog);
        // The newest is shown first.
        assertEquals("Notification 3 of 3", label(dialog, "Notification ").getText());
        assertNotNull(label(dialog, "C"));
        // From the third of three, Next wraps round to the first.
        click(tool(dialog, "Next"));
        assertEquals("Notification 1 of 3", label(dialog, "Notification ").getText());
        // Back on C, so the action label clicked next belongs to C.
        click(tool(dialog, "Previous"));
        // The action label reacts to MouseUp, not Selection; its callback appends the title to
        // ran.
        click(label(dialog, "act C"), SWT.MouseUp);
        assertEquals(List.of("C"), ran);
        // Dismissing the last entry steps back to the one before it.
        click(label(dialog, "Dismiss"), SWT.MouseUp);
        // The manager keeps the remaining notifications in the order they were added, with C gone.
        assertEquals(List.of("A", "B"), titles());
        assertEquals("Notification 2 of 2", label(dialog, "Notification ").getText());
        assertNotNull(label(dialog, "B"));
        // Added notifications join the open popup.
        NotificationManager.instance.show(List.of(note("D", ran)));
        assertEquals(List.of("A", "B", "D"), titles());
        // Dismiss all closes the dialog, so getNotificationDialog returns null, and empties the
        // list.
        click(tool(dialog, "Dismiss all"));
        assertNull(NotificationManager.instance.getNotificationDialog());
        assertTrue(titles().isEmpty());
    }

    @Test
    void timedToastClosesAfterTheTimeout() {
        // The timeout is stored as a string; resetting it to null in finally keeps other tests
        // from using it even when an assertion fails.
        SettingsStore.getInstance().set("notificationTimeout", "300");
        try {
            NotificationManager.instance.showTimed(NotificationIcon.INFORMATION, "Saved");
            assertNotNull(NotificationManager.instance.getTimedDialog());
            // Waits for the toast to close on its own, bounded by spin's five-second limit, so a
            // toast that stays open fails the next assertion instead of hanging.
            spin(() -> NotificationManager.instance.getTimedDialog() == null);
            assertNull(NotificationManager.instance.getTimedDialog());
        } finally {
            SettingsStore.getInstance().set("notificationTimeout", null);
        }
    }

    private static Notification note(String title, List<String> ran) {
        // The body is "about " plus the title and the action label "act " plus the title, which is
        // how the test finds that label; running the action records the title in ran.
        return new Notification(NotificationIcon.INFORMATION, title, "about " + title, "act " + title, () -> ran.add(title));
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        NotificationManager.instance.getNotifications().forEach(n -> titles.add(n.getTitle()));
        return titles;
    }

    /**
     * Runs the SWT event loop so timers can fire, sleeping whenever no event is waiting, until
     * done holds or five seconds pass; it returns either way and leaves the check to the caller.
     */
    private void spin(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private static void click(ToolItem item) {
        // Calls the Selection listeners directly with an empty Event; no real click reaches the
        // widget.
        item.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
    }

    private static void click(Control control, int type) {
        // The caller picks the event type, since the dialog's labels react to SWT.MouseUp.
        control.notifyListeners(type, new org.eclipse.swt.widgets.Event());
    }

    private static Label label(NotificationDialog dialog, String textStart) {
        // Returns the first Label in the shell, in depth-first order, whose text starts with
        // textStart, or null.
        return find(dialog.getShell(), Label.class, textStart);
    }

    private static ToolItem tool(NotificationDialog dialog, String text) {
        List<ToolBar> bars = new ArrayList<>();
        collect(dialog.getShell(), ToolBar.class, bars);
        for (ToolBar bar : bars) {
            for (ToolItem item : bar.getItems()) {
                // Matched on text or tooltip, so items that show only an icon are found too.
                if (text.equals(item.getText()) || text.equals(item.getToolTipText())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static <T extends Control> T find(Composite parent, Class<T> type, String textStart) {
        List<T> found = new ArrayList<>();
        collect(parent, type, found);
        for (T c : found) {
            // Because of this cast only Label.class works as the type; any other control would
            // throw ClassCastException.
            if (((Label) c).getText().startsWith(textStart)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Pre-order walk: a composite is added before its children, and every level below it is
     * searched.
     */
    private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> found) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Composite) {
                collect((Composite) c, type, found);
            }
        }
    }
}

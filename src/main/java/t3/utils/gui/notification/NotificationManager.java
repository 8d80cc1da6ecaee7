package t3.utils.gui.notification;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;

import t3.dataman.listeners.AppController;

/**
 * Shows notifications over the main window: the stacked notification popup ("Notification i of
 * n", previous/next, dismiss, dismiss all, action link) and the timed toast, which closes after
 * the settings' notification timeout and stacks above the popup. Call on the UI thread.
 */
public final class NotificationManager {

    /** The program's notification manager. */
    public static final NotificationManager instance = new NotificationManager();

    /** The notifications of the open popup, shared with it (it removes dismissed ones). */
    private final List<Notification> notifications = new ArrayList<>();
    private NotificationDialog notificationDialog;
    private TimedNotificationDialog timedDialog;

    private NotificationManager() {
    }

    /** Adds the notifications to the popup (opening it if needed) and shows the newest. */
    public void show(List<Notification> added) {
        // While the popup is open, new notifications go into it instead of opening a second popup.
        if (isOpen(notificationDialog)) {
            notificationDialog.addNotifications(added);
            return;
        }
        // The same list instance is refilled, not replaced, because the dialog keeps a reference
        // to it and removes dismissed entries from it.
        notifications.clear();
        notifications.addAll(added);
        notificationDialog = new NotificationDialog(AppController.getInstance().getShell(), notifications,
                this::repositionToast, () -> {
                    notifications.clear();
                    notificationDialog = null;
                    repositionToast();
                });
        // PopupDialog.open always answers OK, so the reference is kept; any other result drops it.
        if (notificationDialog.open() != Window.OK) {
            notificationDialog = null;
        }
        // The toast is placed again once the popup is shown.
        repositionToast();
    }

    /** Shows the message in the timed toast, replacing the message of an open one. */
    public void showTimed(NotificationIcon icon, String message) {
        if (isOpen(timedDialog)) {
            timedDialog.update(icon, message);
            return;
        }
        // The close callback clears the field, so the next showTimed opens a new toast instead of
        // updating a closed one.
        timedDialog = new TimedNotificationDialog(AppController.getInstance().getShell(), icon, message,
                () -> timedDialog = null);
        timedDialog.open();
    }

    /** The notifications still shown in the popup, oldest first. */
    public List<Notification> getNotifications() {
        // A copy is returned so callers cannot change the shared list; once the popup is gone, the
        // answer is empty even if the list still holds entries.
        return isOpen(notificationDialog) ? new ArrayList<>(notifications) : new ArrayList<>();
    }

    NotificationDialog getNotificationDialog() {
        return notificationDialog;
    }

    TimedNotificationDialog getTimedDialog() {
        return timedDialog;
    }

    private void repositionToast() {
        if (isOpen(timedDialog)) {
            timedDialog.updatePosition();
        }
    }

    /** Whether the popup is shown (it goes away with the main window without being closed). */
    private static boolean isOpen(PopupDialog dialog) {
        // The shell can be disposed along with the main window without the close callback running,
        // so disposal is checked as well as null.
        return dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed();
    }
}

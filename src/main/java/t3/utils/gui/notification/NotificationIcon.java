package t3.utils.gui.notification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Kind of a notification, shown by its icon.
 */
public enum NotificationIcon {
    /**
     * Each kind carries the SWT system image constant that getIcon resolves.
     */
    INFORMATION(SWT.ICON_INFORMATION), WARNING(SWT.ICON_WARNING), ERROR(SWT.ICON_ERROR);

    private final int systemImage;

    NotificationIcon(int systemImage) {
        this.systemImage = systemImage;
    }

    /** The icon's image (the system's image of the kind). */
    public Image getIcon() {
        // System images belong to the display and must not be disposed by callers.
        return Display.getDefault().getSystemImage(systemImage);
    }
}

package t3.utils.online.updates;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.listeners.AppController;
import t3.dataman.listeners.updates.AppContext;
import t3.utils.AppInfo;
import t3.utils.DaemonThread;
import t3.utils.gui.notification.Notification;
import t3.utils.gui.notification.NotificationIcon;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.updates.dialog.UpdateAvailableDialog;
import t3.utils.gui.updates.dialog.UpdateAvailableSkipDialog;
import t3.utils.gui.updates.dialog.UpdateFailedDialog;
import t3.utils.gui.updates.dialog.UpdateReadyRequiredDialog;
import t3.utils.gui.updates.dialog.UpdateReadySkipDialog;
import t3.utils.gui.updates.dialog.UpdateRequiredDialog;
import t3.utils.settings.SettingsStore;

/**
 * Checks the update service (setting updates.url, default http://127.0.0.1:8490/updates) for a
 * newer version and opens the dialog that fits: available, required (limited reminders), ready
 * once downloaded, ready-required, not covered by the licence, failed. The user's choices (skip a
 * version, remind later or on next start, reminders left per version, update on next start) are
 * kept in the settings. The service's installer is not part of this program: a downloaded update
 * is kept in the download folder and nothing installs it.
 */
public final class UpdateManager {

    /** The offer of the update service. */
    public static final class UpdateInfo {
        final String version;
        final boolean required;
        final boolean covered;
        final int reminders;
        final String notes;
        final String file;

        /** An offer read from the service's answer (a properties text). */
        public UpdateInfo(Properties answer) {
            // A missing version is empty, which isNewer reads as 0, so such an offer is never
            // shown as newer.
            version = answer.getProperty("version", "");
            required = Boolean.parseBoolean(answer.getProperty("required", "false"));
            // An answer without covered counts as covered.
            covered = Boolean.parseBoolean(answer.getProperty("covered", "true"));
            // Trimmed because property values keep trailing spaces. A value that is not a number
            // throws, and the whole check then fails.
            reminders = Integer.parseInt(answer.getProperty("reminders", "3").trim());
            notes = answer.getProperty("notes", "");
            file = answer.getProperty("file", "");
        }

        /** The offered version. */
        public String getVersion() {
            return version;
        }
    }

    /**
     * One day, i.e. 86,400,000 ms added to the current time by remindMeLater.
     */
    private static final long REMIND_LATER_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final UpdateManager INSTANCE = new UpdateManager();

    private UpdateInfo latest;
    private boolean postponedThisRun;

    private UpdateManager() {
    }

    /** The program's update manager. */
    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the update service in the background, then opens the fitting dialog on the UI thread.
     * An automatic check stays quiet when the version was skipped or a reminder is pending, and
     * when the service cannot be reached.
     */
    public void checkForUpdates(UpdateTrigger trigger) {
        Shell shell = AppController.getInstance().getShell();
        String scheduled = settings().get("updates.installOnStart", null);
        // Handled on the first automatic check after scheduling. The mark is cleared so the
        // warning shows only once.
        if (trigger == UpdateTrigger.AUTOMATIC && scheduled != null) {
            // This is the start the user scheduled the update for; there is no installer to run it.
            settings().set("updates.installOnStart", null);
            settings().save();
            NotificationManager.instance.showTimed(NotificationIcon.WARNING,
                    "Update " + scheduled + " is downloaded; no installer is available.");
        }
        // The service is read off the UI thread. Every dialog and notification goes back to the UI
        // thread through asyncExec.
        new DaemonThread(() -> {
            try {
                UpdateInfo info = fetch();
                shell.getDisplay().asyncExec(() -> showUpdate(info, trigger));
            } catch (IOException | RuntimeException e) {
                Logger.warn("Update check failed: {}", e.toString());
                // An automatic check that fails is only logged.
                if (trigger == UpdateTrigger.MANUAL) {
                    shell.getDisplay().asyncExec(() -> NotificationManager.instance.showTimed(NotificationIcon.ERROR,
                            "Unable to check for updates: " + e.getMessage()));
                }
            }
        }, "update-check").start();
    }

    /** Reads the service's offer for this program's version. */
    UpdateInfo fetch() throws IOException {
        Properties answer = new Properties();
        try (InputStream in = URI.create(serviceUrl() + "?version=" + AppInfo.getVersion()).toURL().openStream()) {
            answer.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return new UpdateInfo(answer);
    }

    /**
     * Opens the dialog fitting the offer (without blocking) and returns it, or returns null when
     * nothing is shown; a manual check with no newer version gets a timed notification.
     */
    public Dialog showUpdate(UpdateInfo info, UpdateTrigger trigger) {
        // Kept even when nothing is shown, because the reminder, skip and schedule calls read it
        // later.
        latest = info;
        if (!isNewer(info.version, AppInfo.getVersion())) {
            if (trigger == UpdateTrigger.MANUAL) {
                NotificationManager.instance.showTimed(NotificationIcon.INFORMATION,
                        "You are using the latest version (" + AppInfo.getVersion() + ").");
            }
            return null;
        }
        // A required version ignores the skip but still respects a pending reminder and a
        // postponement made during this run.
        if (trigger == UpdateTrigger.AUTOMATIC && (postponedThisRun
                || (!info.required && info.version.equals(settings().get("updates.skippedVersion", null)))
                || System.currentTimeMillis() < Long.parseLong(settings().get("updates.remindAfter", "0")))) {
            return null;
        }
        Shell shell = AppController.getInstance().getShell();
        Dialog dialog;
        // Order matters: an uncovered offer gets the plain available dialog even when it is
        // already downloaded or required.
        if (!info.covered) {
            dialog = new UpdateAvailableDialog(shell, info.version);
        } else if (isDownloaded(info)) {
            dialog = readyDialog(shell, info);
        } else if (info.required) {
            dialog = new UpdateRequiredDialog(shell, this, info.notes, appContext(shell));
        } else {
            dialog = new UpdateAvailableSkipDialog(shell, this, info.notes, appContext(shell));
        }
        // Non-blocking, so showUpdate returns the dialog at once on the UI thread.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    private Dialog readyDialog(Shell shell, UpdateInfo info) {
        return info.required ? new UpdateReadyRequiredDialog(shell, this, info.notes)
                : new UpdateReadySkipDialog(shell, this, info.notes);
    }

    /**
     * Downloads the offered update's file into the download folder in the background. When it
     * is there, a notification offers to install it; when it fails, the failed dialog opens.
     * The installer id and arguments are kept for the installer, which is not part of this
     * program; a blocking download waits until it ends.
     */
    public void downloadUpdates(String installerId, String[] installerArgs, boolean blocking, UpdateTrigger trigger) {
        // Captured now, so a later check that replaces latest does not change this download.
        UpdateInfo info = latest;
        Shell shell = AppController.getInstance().getShell();
        Logger.info("Downloading update {} ({} trigger) for installer {} {}", info.version, trigger, installerId,
                String.join(" ", installerArgs));
        Thread download = new DaemonThread(() -> {
            try {
                // The file is saved under its last path segment, e.g. a/b/setup.zip becomes
                // setup.zip in the download folder.
                Path target = downloadDir().resolve(Path.of(URI.create(info.file).getPath()).getFileName().toString());
                try (InputStream in = URI.create(serviceUrl()).resolve(info.file).toURL().openStream()) {
                    Files.createDirectories(target.getParent());
                    // An earlier file with the same name is overwritten.
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
                shell.getDisplay().asyncExec(() -> downloaded(info, target));
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Update download failed");
                shell.getDisplay().asyncExec(() -> new UpdateFailedDialog(shell).open());
            }
        }, "update-download");
        download.start();
        // Waits on the calling thread. If this is the UI thread, the asyncExec results run only
        // after this method returns.
        if (blocking) {
            try {
                download.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the download itself keeps running in the
                // background.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void downloaded(UpdateInfo info, Path file) {
        // Version and file are saved together, because isDownloaded needs both and also needs the
        // file still on disk.
        settings().set("updates.downloadedVersion", info.version);
        settings().set("updates.downloadedFile", file.toString());
        settings().save();
        NotificationManager.instance.show(List.of(new Notification(NotificationIcon.INFORMATION, "Update downloaded",
                "Version " + info.version + " is ready to be installed.", "Show update",
                () -> readyDialog(AppController.getInstance().getShell(), info).open())));
    }

    /** Postpones the offer by a day; a required update uses up one of its reminders (optional false). */
    public void remindMeLater(boolean optional) {
        settings().set("updates.remindAfter", String.valueOf(System.currentTimeMillis() + REMIND_LATER_MILLIS));
        useReminder(optional);
    }

    /** Postpones the offer until the next start; a required update uses up one of its reminders. */
    public void remindMeOnNextStart(boolean optional) {
        postponedThisRun = true;
        // Cleared so that a day-based reminder does not hold back the offer at the next start.
        settings().set("updates.remindAfter", null);
        useReminder(optional);
    }

    private void useReminder(boolean optional) {
        // Only a required update (optional false) spends a reminder. Settings are saved in either
        // case, which also stores remindAfter.
        if (!optional) {
            // Counts down per version, e.g. 3 from the service becomes 2 after the first
            // postponement.
            settings().set(remindersKey(), String.valueOf(getRemindMeLaterCount() - 1));
        }
        settings().save();
    }

    /** How many more times the offered version may be postponed. */
    public int getRemindMeLaterCount() {
        // The service's reminders value applies until the first reminder is spent for this
        // version.
        return settings().getInt(remindersKey(), latest.reminders);
    }

    /** Stops offering the offered version at start. */
    public void skipThisVersion() {
        settings().set("updates.skippedVersion", latest.version);
        settings().save();
    }

    /** Marks the downloaded update to be installed when the program next starts. */
    public void scheduleUpdate() {
        settings().set("updates.installOnStart", latest.version);
        settings().save();
    }

    /**
     * Installs the downloaded update. The installer is not part of this program, so the update
     * stays in the download folder and the user is told where.
     */
    public void update() {
        String file = settings().get("updates.downloadedFile", "");
        Logger.info("Update {} requested; no installer is available for {}", latest.version, file);
        NotificationManager.instance.showTimed(NotificationIcon.WARNING,
                "Update " + latest.version + " is downloaded; no installer is available.");
    }

    /**
     * True only if this version was the one downloaded and its file is still a regular file.
     */
    private boolean isDownloaded(UpdateInfo info) {
        String file = settings().get("updates.downloadedFile", null);
        return info.version.equals(settings().get("updates.downloadedVersion", null)) && file != null
                && Files.isRegularFile(Path.of(file));
    }

    private AppContext appContext(Shell shell) {
        return new AppContext(shell, downloadDir());
    }

    private static Path downloadDir() {
        return SettingsStore.getSettingsDir().resolve("updates");
    }

    private String remindersKey() {
        // One key per version, so a new version starts again from the service's count.
        return "updates.reminders." + latest.version;
    }

    private static String serviceUrl() {
        return settings().get("updates.url", "http://127.0.0.1:8490/updates");
    }

    private static SettingsStore settings() {
        return SettingsStore.getInstance();
    }

    /** Whether the dotted version a is later than b (1.10 is later than 1.9). */
    static boolean isNewer(String a, String b) {
        // Missing or empty parts count as 0, so 1.2 equals 1.2.0. A part that is not a number
        // throws NumberFormatException.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        // Equal versions are not newer.
        return false;
    }
}

package t3.dataman.listeners.updates;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;

/**
 * What an update download needs from the running program: the main window's shell and the
 * folder downloads go to.
 */
public final class AppContext {

    private final Shell shell;
    /**
     * DownloadPreparer.prepare deletes the files in this folder, so it should be a folder kept
     * only for downloads.
     */
    private final Path downloadDir;

    /** The context of the main window's shell with downloads in the folder. */
    public AppContext(Shell shell, Path downloadDir) {
        this.shell = shell;
        this.downloadDir = downloadDir;
    }

    /** The main window's shell. */
    public Shell getShell() {
        return shell;
    }

    /** The folder downloaded updates go to. */
    public Path getDownloadDir() {
        return downloadDir;
    }
}

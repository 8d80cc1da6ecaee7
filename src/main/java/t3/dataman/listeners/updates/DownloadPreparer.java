package t3.dataman.listeners.updates;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

/**
 * Readies the download folder before an update is downloaded: creates it and removes files
 * left by earlier downloads.
 */
public final class DownloadPreparer {

    private DownloadPreparer() {
    }

    /** Creates the context's download folder and empties it. */
    public static void prepare(AppContext context) {
        Path dir = context.getDownloadDir();
        try {
            // Also creates missing parents, and raises no error when the folder already exists.
            Files.createDirectories(dir);
            // Closed to release the directory handle. The listing is not recursive.
            try (Stream<Path> old = Files.list(dir)) {
                for (Path file : (Iterable<Path>) old::iterator) {
                    // A non-empty subfolder makes this throw, which ends the loop and leaves the
                    // remaining files in place.
                    Files.deleteIfExists(file);
                }
            }
        } catch (IOException e) {
            // Only logged; prepare returns normally either way.
            Logger.warn(e, "Unable to prepare the download folder {}", dir);
        }
    }
}

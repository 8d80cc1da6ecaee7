package t3.utils.export;

import java.nio.file.Path;

/**
 * Makes import sources.
 */
public final class ImportSources {

    private ImportSources() {
    }

    /** The file at the path as a source. */
    public static ImportSource fromPath(Path path) {
        // The path goes through its string form into a File.
        return new FileImportSource(path.toString());
    }
}

package t3.utils.export;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A file (or, for a BSON folder dump, a folder) that an export writes.
 */
public class FileLocation {

    private final Path path;

    public FileLocation(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    /** The file the export writes. */
    public Path getOutput() {
        // The same path as getPath; for a folder dump it is the folder.
        return path;
    }

    public static FileLocation of(String path) {
        return new FileLocation(Paths.get(path));
    }

    @Override
    public boolean equals(Object o) {
        // Equal by path only; paths are compared as given, so a relative and an absolute path to
        // the same file differ.
        return o instanceof FileLocation && ((FileLocation) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}

package t3.utils;

/**
 * A file system path given as a tool option's value.
 */
public class PathValue {

    private final String path;

    public PathValue(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        // toString gives the raw path, so the option is written as the path text.
        return path;
    }
}

/*
 * Gives the import code a file's text: each openStream call opens a new buffered UTF-8 reader on
 * the path, and size reports the file's length in bytes.
 */
package t3.utils.export;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A UTF-8 file to import from.
 */
public class FileImportSource implements ImportSource {

    private final File file;

    public FileImportSource(String path) {
        this.file = new File(path);
    }

    @Override
    public Reader openStream() throws IOException {
        return Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
    }

    @Override
    public long size() {
        // File.length gives 0 when the file does not exist.
        return file.length();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}

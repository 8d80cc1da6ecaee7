package t3.utils.tasks.export.jobs.writers;

import java.io.IOException;
import java.io.Writer;

import org.bson.Document;

/**
 * Writes documents as text in one format: begin once, write each document, end.
 */
public interface DocumentWriter {

    /**
     * The caller owns out and closes it after end.
     */
    void begin(Writer out) throws IOException;

    void write(Document doc) throws IOException;

    void end() throws IOException;
}

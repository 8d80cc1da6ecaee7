/*
 * Writes the documents to a UTF-8 file. begin creates any missing parent folders, opens the file
 * and gives it to the document writer; accept passes each document on; end lets the writer finish
 * its output and closes the file.
 */
package t3.utils.tasks.export.jobs;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;

import t3.utils.tasks.export.jobs.writers.DocumentWriter;

/**
 * Writes the source's documents to a file through a document writer (JSON, CSV, SQL).
 */
public class FileExportJob extends DocumentCopyJob {

    private final DocumentWriter writer;
    private final Path output;
    private Writer out;

    public FileExportJob(DocumentWriter writer, Path output) {
        this.writer = writer;
        this.output = output;
    }

    @Override
    protected void begin() throws Exception {
        // A bare file name has no parent, and then there is no folder to create.
        if (output.getParent() != null) {
            Files.createDirectories(output.getParent());
        }
        out = Files.newBufferedWriter(output, StandardCharsets.UTF_8);
        writer.begin(out);
    }

    @Override
    protected void accept(Document doc) throws Exception {
        writer.write(doc);
    }

    @Override
    protected String end(long count) throws Exception {
        // If begin never ran, it runs here, so the file is still created with the writer's opening
        // and closing output.
        if (out == null) {
            begin();
        }
        writer.end();
        out.close();
        return count + " documents exported to " + output;
    }
}

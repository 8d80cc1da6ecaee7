package t3.utils.export;

import java.io.IOException;
import java.io.Reader;

/**
 * Text that documents are imported from.
 */
public interface ImportSource {

    /** Opens the text for reading. */
    Reader openStream() throws IOException;

    /** The size of the text in bytes. */
    long size();
}

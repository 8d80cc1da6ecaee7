/*
 * Reads JSON documents one at a time from an import source's character stream. It keeps the
 * not-yet-parsed text in a string buffer and appends larger chunks when a document does not fit.
 * Cursors pull documents through parseNextDocument, which counts the characters already dropped
 * from the buffer so that the position and error offsets refer to the whole input. The reader is
 * opened on the first chunk read and is closed only by close.
 */
package t3.utils.resultset;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.document.DocumentTree;
import t3.utils.export.ImportSource;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.mongo.json.parser.DocumentParser;
import t3.utils.mongo.jsonimport.ImportException;

public class JsonDocumentSource implements DocumentSource
{
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 64;
    /**
     * Upper bound for chunk growth: 32 Mi characters per read.
     */
    private static final int MAX_BUFFER_SIZE     = 1024 * 1024 * 32;

    private final ImportSource    source;
    private int                   bufferSize       = DEFAULT_BUFFER_SIZE;
    private BufferedReader        reader           = null;
    private final DocumentParser  parser           = new DocumentParser();
    /**
     * Number of characters already removed from the front of the buffer, so buffer index plus this
     * value gives the offset in the whole input.
     */
    private long                  consumedOffset   = 0;
    private String                buffer;
    private int                   bufferPosition   = 0;
    private char[]                charBuffer;
    /**
     * Offset of the previous parse error, or -1. Failing again at the same offset after more input
     * was appended means extra text did not help.
     */
    private int                   lastErrorPosition = -1;

    /**
     * This is volatile so that getPosition calls from cursors see the latest value written here.
     */
    volatile long                 position         = 0;

    public JsonDocumentSource(ImportSource source)
    {
        this.source = source;
    }

    @Override
    public DocumentCursor createCursor()
    {
        return new JsonDocumentCursor(this);
    }

    @Override
    public long count()
    {
        return source.size();
    }

    /**
     * Parses the next document from the input. When a document does not fit into the buffer,
     * more input is read (with a growing chunk size) and parsing is retried.
     *
     * @return the parsed document (or null) and whether parsing succeeded
     */
    final Pair parseNextDocument()
    {
        try {
            // The first call loads the first chunk, which also opens the reader.
            if (buffer==null)
                buffer = readChunk(bufferSize);

            DocumentTree result = null;
            boolean ok = false;
            JsonValidationException error = null;
            // The loop exits either with a parsed document (break) or when the buffer is used up
            // or no more input arrives.
            while (bufferPosition<buffer.length()) {
                result = new DocumentTree();
                int newPos;
                try {
                    Pair parsingResult = parser.parse(buffer, bufferPosition, true);
                    newPos = (Integer)parsingResult.getFirst();
                    result = (DocumentTree)parsingResult.getSecond();
                    ok = result!=null;
                    // This is only a provisional position; once the consumed text is accounted
                    // for, it is overwritten with consumedOffset below.
                    position = buffer.length()+consumedOffset;
                    error = null;
                    lastErrorPosition = -1;
                }
                catch (JsonValidationException ex) {
                    // If the same offset fails twice, the error is treated as real and is rethrown
                    // to the outer catch, which wraps it in an ImportException with context.
                    if (ex.getOffset()==lastErrorPosition)
                        throw ex;
                    Logger.debug("let's try parsing one more time with a larger buffer");
                    newPos = -1;
                    error = ex;
                    lastErrorPosition = ex.getOffset();
                }
                if (newPos!=-1) {
                    // The parser consumed the whole buffer, so the buffer is replaced by a fresh
                    // chunk instead of keeping an empty remainder.
                    if (newPos>=buffer.length()) {
                        consumedOffset += buffer.length();
                        buffer = readChunk(bufferSize);
                    }
                    else {
                        consumedOffset += newPos;
                        // Only the unparsed tail is kept. For example, with a 100-character buffer
                        // and newPos 40, consumedOffset grows by 40 and the buffer keeps the last
                        // 60 characters.
                        buffer = buffer.substring(newPos);
                    }
                    bufferPosition = 0;
                    position = consumedOffset;
                    break;
                }
                else {
                    result = null;

                    // The chunk size doubles only once the buffer holds more than half of it. For
                    // example, 64 Ki grows to 128 Ki once more than 32 Ki characters are buffered,
                    // and growth stops at the maximum.
                    if (buffer.length()>(bufferSize/2))
                        bufferSize = Math.min(bufferSize*2, MAX_BUFFER_SIZE);
                    String chunk = readChunk(bufferSize);
                    // At end of input the loop stops with no document. If a parse error was
                    // pending, it is thrown just below.
                    if (Strings.isNullOrEmpty(chunk))
                        break;
                    buffer += chunk;
                }
            }
            // A stored error is surfaced only when no document was produced. A successful later
            // parse clears it.
            if (!ok && error!=null)
                throw error;
            return new Pair<>(result, ok);
        }
        catch (JsonValidationException ex) {
            // The shown excerpt runs from 10 characters before to 30 characters after the error
            // offset inside the buffer, clamped to the buffer bounds. consumedOffset is added to
            // make the reported position absolute.
            String msg = "JSON parse error at position "+(consumedOffset+ex.getOffset())+":\n"+ex.getMessage()+":\n\n"+buffer.substring(Math.max(0, ex.getOffset()-10), Math.min(buffer.length(), ex.getOffset()+30))+"\n\n" +
                         "Only complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";
            throw new ImportException(msg, ex);
        }
    }

    @Override
    public void close()
    {
        if (reader!=null) try {
            reader.close();
        } catch (Exception ex)
        { throw new ImportException("Couldn't properly close input stream", ex); }
    }

    private String readChunk(int size)
        throws ImportException
    {
        try {
            // The requested size is used as the reader's buffer size only when the reader is first
            // opened.
            if (reader==null)
                reader = new BufferedReader(source.openStream(), size);
            // The char array is reused across reads and is reallocated only when a larger chunk
            // size is requested.
            if (charBuffer==null || charBuffer.length<size)
                charBuffer = new char[size];
            int rd = reader.read(charBuffer, 0, size);
            // An empty string stands for end of input, since read returns -1 there.
            if (rd<=0)
                return "";
            return new String(charBuffer, 0, rd);
        }
        catch (IOException ex) {
            throw new ImportException("Could not read from '"+source+"'\n"+ex.getMessage());
        }
    }

    @Override
    public String getDisplayString()
    {
        return "JSON";
    }
}

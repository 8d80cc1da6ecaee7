package utils.jsonimport.dump;

import org.bson.Document;

import t3.utils.document.DocumentTree;

/**
 * Where documents read from a source are written: prepare once, write each, close at the end.
 */
public interface DocumentSink {

    /** Readies the sink before the first document. */
    void prepare() throws Exception;

    /** Writes one document (as read, and as BSON), telling the callback the outcome. */
    void write(DocumentTree doc, Document bson, WriteCallback callback) throws Exception;

    /** Ends the writing. */
    void close() throws Exception;
}

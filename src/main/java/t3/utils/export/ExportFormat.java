package t3.utils.export;

/**
 * The JSON flavours documents are written in.
 */
public enum ExportFormat {
    /** Mongo shell syntax: ObjectId("..."), ISODate("..."), indented. */
    JSON_MONGO_SHELL,
    /** Plain (relaxed extended) JSON, indented. */
    JSON_SIMPLE_MULTILINE,
    /** Canonical extended JSON, one document per line, as mongoexport writes it. */
    JSON_MONGOEXPORT
}

package t3.utils.mongo.completion;

/** Flags that change how MongoShellImpl handles a request. */
enum RequestFlag {
    /** The preamble request: captures the shell env before the preamble counts as sent. */
    IS_PREAMBLE_SEND_CMD
}

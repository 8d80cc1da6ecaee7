package t3.utils.mongo.parser.tree;

import t3.utils.shell.lang.parse.RootContext;

/**
 * The outcome of parsing a script: its tree.
 */
public class ParseResult {
    private final RootContext root;

    /** Wraps the tree of a parsed script. */
    public ParseResult(RootContext root) {
        this.root = root;
    }

    /** The script's tree. */
    public RootContext getTree() {
        return root;
    }

    /** The script's tree, typed as its root. */
    public RootContext root() {
        // Returns the same object as getTree(): the one root given at construction.
        return root;
    }
}

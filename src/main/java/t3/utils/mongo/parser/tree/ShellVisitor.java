package t3.utils.mongo.parser.tree;

import t3.utils.shell.parse.ShellParseListener;

/**
 * Tree-walker listener told about every call in a script; subclasses override what they need.
 */
public class ShellVisitor extends ShellParseListener {
    /** Called for each call of a plain function, such as {@code connect(...)}. */
    public void visitFreeCall(FreeCall ctx) {
    }

    /** Called for each call of a member, such as {@code db.auth(...)}. */
    public void visitMethodCall(MethodCall ctx) {
    }
}

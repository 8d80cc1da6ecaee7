package t3.utils.mongo.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

import t3.utils.shell.lang.parse.IdentifierNameContext;
import t3.utils.shell.parse.SingleExpressionContext;

/**
 * A call of a member: {@code receiver.name(...)}.
 */
public class MethodCall extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public MethodCall(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The object whose member is called. */
    public SingleExpressionContext getReceiver() {
        // Both getters take index 0 of their child type: the first expression child is the
        // receiver, and the first IdentifierNameContext child is the name.
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    /** The member name. */
    public IdentifierNameContext getMethodName() {
        return getRuleContext(IdentifierNameContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // As in FreeCall, only a ShellVisitor is told on entry, and other listeners get nothing.
        if (listener instanceof ShellVisitor) {
            ((ShellVisitor) listener).visitMethodCall(this);
        }
    }
}

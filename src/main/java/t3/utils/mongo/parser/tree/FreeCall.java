package t3.utils.mongo.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * A call of a function that is not a member: {@code f(...)}.
 */
public class FreeCall extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public FreeCall(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The called expression. */
    public SingleExpressionContext getName() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // Only a ShellVisitor hears of the call. Because this override does not call the base
        // method, any other listener gets nothing when walking enters this node.
        if (listener instanceof ShellVisitor) {
            ((ShellVisitor) listener).visitFreeCall(this);
        }
    }
}

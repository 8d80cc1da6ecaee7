/*
 * Expression node for a literal value; it keeps the inherited rule index and only routes visitors
 * to visitLiteralNode.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * A literal value.
 */
public class LiteralNodeContext extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public LiteralNodeContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The callback lets dispatch call visitLiteralNode with this node.
        return dispatch(visitor, v -> v.visitLiteralNode(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * A unary expression: prefix or postfix operator and its operand.
 */
public class UnaryExpressionContext extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public UnaryExpressionContext(ParserRuleContext parent, int invokingState) {
        // TreeJoin builds this node for the generated StatementNodeContext.
        super(parent, invokingState);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Only accept is overridden; the rule index is the one inherited from
        // SingleExpressionContext.
        return dispatch(visitor, v -> v.visitUnaryExpression(this));
    }
}

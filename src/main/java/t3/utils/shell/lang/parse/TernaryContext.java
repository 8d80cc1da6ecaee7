package t3.utils.shell.lang.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * The conditional expression {@code a ? b : c}.
 */
public class TernaryContext extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public TernaryContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The condition and the two alternatives. */
    public List<SingleExpressionContext> getChildContexts() {
        // In source order, index 0 is the condition, 1 the value when true and 2 the value when
        // false. The list has fewer entries after a syntax error.
        return getRuleContexts(SingleExpressionContext.class);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitTernary(this));
    }
}

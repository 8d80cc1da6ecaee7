/*
 * Parse-tree node for a comma-separated list of expressions. Its one accessor returns the
 * expression children, and accept sends visitors to visitExpressionList.
 */
package t3.utils.shell.lang.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * Comma-separated expressions.
 */
public class ExpressionListContext extends ParseContext {
    /** Creates the node under its parent. */
    public ExpressionListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The expressions in order. */
    public List<SingleExpressionContext> getChildContexts() {
        // Collects every direct SingleExpressionContext child in order, so the comma tokens are
        // skipped; the list is empty, not null, when there are none.
        return getRuleContexts(SingleExpressionContext.class);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_expressionSequence;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitExpressionList(this));
    }
}

package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.ExpressionListContext;

/**
 * An expression list; one node with ExpressionListContext.
 */
public class ExpressionSequenceContext extends ExpressionListContext {
    /** Creates the node under its parent. */
    public ExpressionSequenceContext(ParserRuleContext parent, int invokingState) {
        // Adds no members; the rule index and callbacks are those of ExpressionListContext.
        super(parent, invokingState);
    }
}

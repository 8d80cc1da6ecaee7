package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * An array or object literal used as a value.
 */
public class DelimitedSequenceContext extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public DelimitedSequenceContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * There is no getRuleIndex override here, so the index is inherited from
     * SingleExpressionContext. Only the visit method marks this form.
     */
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitDelimitedSequence(this));
    }
}

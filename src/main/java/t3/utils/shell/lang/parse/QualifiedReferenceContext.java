package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * {@code this} or {@code super}.
 */
public class QualifiedReferenceContext extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public QualifiedReferenceContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitQualifiedReference(this));
    }
}

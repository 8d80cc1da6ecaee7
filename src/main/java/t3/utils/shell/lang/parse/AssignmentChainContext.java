/*
 * A single-expression node for assignments. It keeps the rule index inherited from
 * SingleExpressionContext and differs only in naming visitAssignmentChain as its visit method.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * An assignment, plain or compound.
 */
public class AssignmentChainContext extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public AssignmentChainContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Both plain and compound assignments arrive at this one visitor method.
        return dispatch(visitor, v -> v.visitAssignmentChain(this));
    }
}

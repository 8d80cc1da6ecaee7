package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A computed property {@code [key]: value} of an object literal.
 */
public class ComputedPropertyExpressionAssignmentContext extends ParseContext {
    /** Creates the node under its parent. */
    public ComputedPropertyExpressionAssignmentContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The key (0) or the value (1). */
    public SingleExpressionContext getChildContext(int i) {
        // Index 0 is the key and 1 is the value. An index past the children, such as 2, gives
        // null.
        return getRuleContext(SingleExpressionContext.class, i);
    }

    @Override
    public int getRuleIndex() {
        // Shares the propertyAssignment rule index with the other property forms.
        return ShellParser.RULE_propertyAssignment;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Routes the visitor to visitComputedPropertyExpressionAssignment.
        return dispatch(visitor, v -> v.visitComputedPropertyExpressionAssignment(this));
    }
}

/*
 * Parse-tree node for a shorthand property; getExpression returns its one expression and accept
 * routes visitors to visitPropertyShorthand.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.SingleExpressionContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A shorthand property {@code {name}} of an object literal.
 */
public class PropertyShorthandContext extends ParseContext {
    /** Creates the node under its parent. */
    public PropertyShorthandContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The expression. */
    public SingleExpressionContext getExpression() {
        // First child of any SingleExpressionContext subclass; null when none is present.
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        // Shares the propertyAssignment index with the other property node kinds, so code must
        // check the class to tell them apart.
        return ShellParser.RULE_propertyAssignment;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitPropertyShorthand(this));
    }
}

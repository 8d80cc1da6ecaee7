/*
 * Parse-tree node for a number literal; it has no getters of its own, names its grammar rule and
 * routes visitors to visitNumericLiteral.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A number literal.
 */
public class NumericLiteralContext extends ParseContext {
    /** Creates the node under its parent. */
    public NumericLiteralContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // The ANTLR runtime maps this index to the rule's name, for example when printing the
        // tree.
        return ShellParser.RULE_numericLiteral;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitNumericLiteral(this));
    }
}

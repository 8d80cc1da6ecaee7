/*
 * Parse-tree node for an expression used as a statement. It pairs one expression list with the
 * statement end and sends visitors to visitExpressionStatement.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A statement made of an expression.
 */
public class ExpressionStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public ExpressionStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The expressions. */
    public ExpressionListContext getExpression() {
        // Index 0 takes the first ExpressionListContext child; getRuleContext returns null if the
        // parse left none.
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /** The statement end. */
    public SemicolonContext getEos() {
        // The same lookup for the statement end, which can be null as well.
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_expressionStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitExpressionStatement(this));
    }
}

/*
 * Node for a with statement, built by TreeJoin from the generated WithStatementContext; its
 * getters pick the keyword, the scope expression list and the body out of its children, and accept
 * routes a visitor to visitWithStatement through dispatch.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A {@code with (...)} statement.
 */
public class WithStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public WithStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code with} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.With, 0);
    }

    /** The scope object. */
    public ExpressionListContext getExpressionSequence() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /** The body. */
    public BlockBodyContext getStatement() {
        // First BlockBodyContext child, or null if none; in TreeJoin trees that class comes from
        // the generated StatementContext.
        return getRuleContext(BlockBodyContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_withStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitWithStatement(this));
    }
}

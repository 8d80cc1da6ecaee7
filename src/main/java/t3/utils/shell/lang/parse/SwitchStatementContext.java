/*
 * Node of the program's tree for a switch statement, built by TreeJoin from the generated
 * SwitchStatementContext. Its getters pick the keyword token, the switched expression list and the
 * case block out of its children by type, and accept hands dispatch a lambda that calls the
 * visitor's visitSwitchStatement.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.CaseBlockContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A {@code switch (...)} statement.
 */
public class SwitchStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public SwitchStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code switch} keyword. */
    public TerminalNode getKeyword() {
        // Null when the parse produced no Switch token among this node's direct children.
        return getToken(ShellParser.Switch, 0);
    }

    /** The switched value. */
    public ExpressionListContext getExpressionSequence() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /** The braced cases. */
    public CaseBlockContext getBody() {
        return getRuleContext(CaseBlockContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_switchStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitSwitchStatement(this));
    }
}

/*
 * Parse-tree node for a debugger statement. It exposes the keyword token and the statement end,
 * reports its rule index, and sends visitors to visitDebuggerStatement.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A {@code debugger} statement.
 */
public class DebuggerStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public DebuggerStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code debugger} keyword. */
    public TerminalNode getKeyword() {
        // Takes the first Debugger token among the direct children; ANTLR's getToken returns null
        // when there is no such token.
        return getToken(ShellParser.Debugger, 0);
    }

    /** The statement end. */
    public SemicolonContext getEos() {
        // This is also null when no SemicolonContext child was built.
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_debuggerStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitDebuggerStatement(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A {@code continue} statement with its optional label.
 */
public class ContinueStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public ContinueStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code continue} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.Continue, 0);
    }

    /** The label, or null. */
    public TerminalNode getName() {
        // The first identifier child is taken as the label. A bare continue gives null.
        return getToken(ShellParser.Identifier, 0);
    }

    /** The statement end. */
    public SemicolonContext getEos() {
        // Null if the parse left no statement end.
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        // Ties this node to the continueStatement rule for ANTLR rule names and tree printing.
        return ShellParser.RULE_continueStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Routes the visitor to visitContinueStatement.
        return dispatch(visitor, v -> v.visitContinueStatement(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A {@code return} statement with its optional value.
 */
public class ReturnStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public ReturnStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code return} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.Return, 0);
    }

    /** The returned value, or null. */
    public ExpressionListContext getExpressionSequence() {
        // A bare {@code return} has no value, so this is null and the keyword and statement end
        // are the only children left.
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /** The statement end. */
    public SemicolonContext getEos() {
        // The statement end may be a line break, a brace or the end of input, so this node need
        // not hold a semicolon token.
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_returnStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitReturnStatement(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The {@code do ... while (...)} loop.
 */
public class DoStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public DoStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code do} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.Do, 0);
    }

    /** The loop body. */
    public BlockBodyContext getStatement() {
        // The body is found by type, not by position, so it is returned even though it comes
        // before the condition.
        return getRuleContext(BlockBodyContext.class, 0);
    }

    /** The {@code while} keyword. */
    public TerminalNode getWhileKeyword() {
        return getToken(ShellParser.While, 0);
    }

    /** The condition. */
    public ExpressionListContext getExpressionSequence() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /** The statement end. */
    public SemicolonContext getEos() {
        return getRuleContext(SemicolonContext.class, 0);
    }

    /**
     * The for, for-in and do loops all report iterationStatement, so the rule index cannot tell
     * them apart. Use the class or its visit method instead.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_iterationStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitDoStatement(this));
    }
}

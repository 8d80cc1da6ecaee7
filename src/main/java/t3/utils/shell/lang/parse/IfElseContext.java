package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * An {@code if} statement with its optional {@code else} branch.
 */
public class IfElseContext extends ParseContext {
    /** Creates the node under its parent. */
    public IfElseContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code if} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.If, 0);
    }

    /** The condition. */
    public ExpressionListContext getExpressionSequence() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /** Branch 0 runs when the condition holds, branch 1 (or null) otherwise. */
    public BlockBodyContext getBranch(int i) {
        // Indexes count BlockBodyContext children only. An index past the last branch returns null
        // rather than throwing.
        return getRuleContext(BlockBodyContext.class, i);
    }

    /** The {@code else} keyword, or null. */
    public TerminalNode getElseKeyword() {
        // Searched among direct children only, so an else keyword inside a nested if is not
        // returned.
        return getToken(ShellParser.Else, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_ifStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitIfElse(this));
    }
}

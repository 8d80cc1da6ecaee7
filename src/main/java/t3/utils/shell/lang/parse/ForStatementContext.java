package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The {@code for (init; test; update)} loop; its three clauses are children 2 to 6.
 */
public class ForStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public ForStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code for} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.For, 0);
    }

    /** The loop body. */
    public BlockBodyContext getStatement() {
        // The body is the only typed accessor. The three clauses must be read by child position.
        return getRuleContext(BlockBodyContext.class, 0);
    }

    /**
     * Every loop node reports iterationStatement, so the rule index alone does not identify this
     * form.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_iterationStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitForStatement(this));
    }
}

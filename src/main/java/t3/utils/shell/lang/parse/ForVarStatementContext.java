package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The {@code for (var ...; test; update)} loop; test and update are children 4 to 7.
 */
public class ForVarStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public ForVarStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code for} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.For, 0);
    }

    /** The declaring keyword. */
    public VarModifierContext getVarModifier() {
        return getRuleContext(VarModifierContext.class, 0);
    }

    /** The declared loop variables. */
    public DeclaratorListContext getDeclarators() {
        // All declared variables sit in one list node, and its getDeclarators gives them in source
        // order.
        return getRuleContext(DeclaratorListContext.class, 0);
    }

    /** The loop body. */
    public BlockBodyContext getStatement() {
        // Found by type, so the test and update children, which have no accessors, do not shift
        // this lookup.
        return getRuleContext(BlockBodyContext.class, 0);
    }

    /**
     * Shares iterationStatement with the other loops, so match on the class instead.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_iterationStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitForVarStatement(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The {@code for (var x in ...)} and {@code for (let x of ...)} loops.
 */
public class ForVarInStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public ForVarInStatementContext(ParserRuleContext parent, int invokingState) {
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

    /** The loop variable. */
    public DeclaratorContext getDeclarator() {
        // The loop variable's name lives inside this subtree, not among this node's own tokens.
        return getRuleContext(DeclaratorContext.class, 0);
    }

    /** The {@code in} keyword, or null. */
    public TerminalNode getIn() {
        // Null in a for-of loop. Test it before relying on getName.
        return getToken(ShellParser.In, 0);
    }

    /** The {@code of} word, or null. */
    public TerminalNode getName() {
        // getToken scans direct children only, so the variable name inside the declarator is never
        // returned here.
        return getToken(ShellParser.Identifier, 0);
    }

    /** The iterated object. */
    public ExpressionListContext getExpressionSequence() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /** The loop body. */
    public BlockBodyContext getStatement() {
        return getRuleContext(BlockBodyContext.class, 0);
    }

    /**
     * The same rule index as the other loop nodes; tell them apart by class.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_iterationStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitForVarInStatement(this));
    }
}

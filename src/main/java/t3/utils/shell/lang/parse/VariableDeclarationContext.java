package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A {@code var}, {@code let} or {@code const} statement.
 */
public class VariableDeclarationContext extends ParseContext {
    /** Creates the node under its parent. */
    public VariableDeclarationContext(ParserRuleContext parent, int invokingState) {
        // TreeJoin builds this for the generated VariableStatementContext; the generated
        // VariableDeclarationContext becomes DeclaratorContext instead.
        super(parent, invokingState);
    }

    /** The declaring keyword. */
    public VarModifierContext getVarModifier() {
        return getRuleContext(VarModifierContext.class, 0);
    }

    /** The declared variables. */
    public DeclaratorListContext getDeclarators() {
        // Null when error recovery left no declarator list.
        return getRuleContext(DeclaratorListContext.class, 0);
    }

    /** The statement end. */
    public SemicolonContext getEos() {
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        // Reports variableStatement, the rule of the generated class this node replaces.
        return ShellParser.RULE_variableStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitVariableDeclaration(this));
    }
}

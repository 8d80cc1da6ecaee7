package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The declaring keyword: {@code var}, {@code let} or {@code const}.
 */
public class VarModifierContext extends ParseContext {
    /** Creates the node under its parent. */
    public VarModifierContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // Reports the generated varModifier rule, so code that branches on rule index treats this
        // node like the generated node it replaces.
        return ShellParser.RULE_varModifier;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitVarModifier(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.SingleExpressionContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A parameter with its optional default value.
 */
public class FormalParameterArgContext extends ParseContext {
    /** Creates the node under its parent. */
    public FormalParameterArgContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The parameter name. */
    public TerminalNode getName() {
        return getToken(ShellParser.Identifier, 0);
    }

    /** The default value, or null. */
    public SingleExpressionContext getDefault() {
        // The name is a token, so the first SingleExpressionContext child can only be the default.
        // Null means none was written.
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_formalParameterArg;
    }

    /**
     * The call to visitFormalParameterArg is passed to dispatch rather than made directly.
     */
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitFormalParameterArg(this));
    }
}

package t3.utils.shell.lang.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The parameters of a function: plain ones and a rest parameter, or one destructuring pattern.
 */
public class ParameterListContext extends ParseContext {
    /** Creates the node under its parent. */
    public ParameterListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The plain parameters. */
    public List<FormalParameterArgContext> getParameters() {
        // Returns an empty list, not null, when no plain parameter is present, so callers can loop
        // without a check.
        return getRuleContexts(FormalParameterArgContext.class);
    }

    /** The rest parameter, or null. */
    public LastFormalParameterArgContext getVararg() {
        return getRuleContext(LastFormalParameterArgContext.class, 0);
    }

    /** The array pattern, or null. */
    public ArrayInitializerContext getArrayInitializer() {
        return getRuleContext(ArrayInitializerContext.class, 0);
    }

    /** The object pattern, or null. */
    public ObjectLiteralContext getPattern() {
        return getRuleContext(ObjectLiteralContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        // The rule is named formalParameterList although the class is not, so rule-name lookups
        // and tree printing show formalParameterList.
        return ShellParser.RULE_formalParameterList;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitParameterList(this));
    }
}

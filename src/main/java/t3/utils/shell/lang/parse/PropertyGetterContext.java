package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A getter of an object literal.
 */
public class PropertyGetterContext extends ParseContext {
    /** Creates the node under its parent. */
    public PropertyGetterContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code get name} head. */
    public GetterContext getGetter() {
        return getRuleContext(GetterContext.class, 0);
    }

    /** The body between the braces. */
    public FunctionBodyContext getBody() {
        // Null when the body is absent from the tree, as after a syntax error.
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    /**
     * Shares RULE_propertyAssignment with the other property forms, so a rule-index check cannot
     * single out getters.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_propertyAssignment;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitPropertyGetter(this));
    }
}

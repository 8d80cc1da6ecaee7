package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The name of a property or method: a name, a string or a number.
 */
public class PropertyNameContext extends ParseContext {
    /** Creates the node under its parent. */
    public PropertyNameContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_propertyName;
    }

    /**
     * A name, a string and a number all reach visitors through visitPropertyName, so a visitor
     * must inspect the child to tell which one it is.
     */
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitPropertyName(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A setter of an object literal.
 */
public class PropertySetterContext extends ParseContext {
    /** Creates the node under its parent. */
    public PropertySetterContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code set name} head. */
    public SetterContext getSetter() {
        return getRuleContext(SetterContext.class, 0);
    }

    /** The parameter. */
    public TerminalNode getName() {
        // Only direct children are searched, so this finds the parameter and not the name inside
        // the SetterContext head. Returns null if no such token exists.
        return getToken(ShellParser.Identifier, 0);
    }

    /** The body between the braces. */
    public FunctionBodyContext getBody() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        // Same rule index as the getter, shorthand and name: value forms, so check the class to
        // detect a setter.
        return ShellParser.RULE_propertyAssignment;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitPropertySetter(this));
    }
}

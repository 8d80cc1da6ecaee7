package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A method of a class: plain, getter, setter or generator.
 */
public class MethodContext extends ParseContext {
    /** Creates the node under its parent. */
    public MethodContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The name of a plain method, or null. */
    public PropertyNameContext getPropertyName() {
        // Each lookup checks direct children only, so the name inside a getter or setter head is
        // not returned here.
        return getRuleContext(PropertyNameContext.class, 0);
    }

    /** The {@code get name} head, or null. */
    public GetterContext getGetter() {
        return getRuleContext(GetterContext.class, 0);
    }

    /** The {@code set name} head, or null. */
    public SetterContext getSetter() {
        return getRuleContext(SetterContext.class, 0);
    }

    /** The generator method, or null. */
    public GeneratorMethodContext getGeneratorMethod() {
        return getRuleContext(GeneratorMethodContext.class, 0);
    }

    /** The parameters, or null. */
    public ParameterListContext getParameterList() {
        return getRuleContext(ParameterListContext.class, 0);
    }

    /** The body between the braces. */
    public FunctionBodyContext getBody() {
        // A getter or setter head sits beside this body, not above it, so the body is read from
        // this node.
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    /**
     * All four method forms share methodDefinition. They are told apart by which of the head
     * accessors returns non-null.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_methodDefinition;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitMethod(this));
    }
}

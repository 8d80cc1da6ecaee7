package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The head {@code get name} of a getter.
 */
public class GetterContext extends ParseContext {
    /** Creates the node under its parent. */
    public GetterContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * This node covers only the head. The getter's body is a sibling FunctionBodyContext under
     * MethodContext.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_getter;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitGetter(this));
    }
}

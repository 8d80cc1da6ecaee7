package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * A function expression.
 */
public class FunctionExpressionContext extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public FunctionExpressionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code function} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.Function, 0);
    }

    /** The function name, or null. */
    public TerminalNode getName() {
        // Null for an anonymous function. Parameter names live inside the parameter list node and
        // are never returned here.
        return getToken(ShellParser.Identifier, 0);
    }

    /** The parameters, or null. */
    public ParameterListContext getParameterList() {
        // Null when there is no ParameterListContext child; treat that as no parameters.
        return getRuleContext(ParameterListContext.class, 0);
    }

    /** The body between the braces. */
    public FunctionBodyContext getBody() {
        return getRuleContext(FunctionBodyContext.class, 0);
    }

    /**
     * There is no getRuleIndex override, so the index is inherited from SingleExpressionContext.
     */
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitFunctionExpression(this));
    }
}

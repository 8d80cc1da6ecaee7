/*
 * Parse-tree node for the statements of a function body. It has no child accessors, so the
 * statements are read through the generic ANTLR child list, and accept sends visitors to
 * visitFunctionBody.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The statements of a function body.
 */
public class FunctionBodyContext extends ParseContext {
    /** Creates the node under its parent. */
    public FunctionBodyContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_functionBody;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitFunctionBody(this));
    }
}

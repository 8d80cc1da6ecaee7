package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The body of an arrow function: an expression or braced statements.
 */
public class ArrowFunctionBodyContext extends ParseContext {
    /** Creates the node under its parent. */
    public ArrowFunctionBodyContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // Ties this node to the arrowFunctionBody rule for ANTLR rule names and tree printing.
        return ShellParser.RULE_arrowFunctionBody;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Routes the visitor to visitArrowFunctionBody.
        return dispatch(visitor, v -> v.visitArrowFunctionBody(this));
    }
}

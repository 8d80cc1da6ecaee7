/*
 * A parse-tree node for an arrow function's parameter list. It reports the arrowFunctionParameters
 * rule index and routes visitors to visitArrowFunctionParameters through dispatch.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The parameters of an arrow function.
 */
public class ArrowFunctionParametersContext extends ParseContext {
    /** Creates the node under its parent. */
    public ArrowFunctionParametersContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // ANTLR uses the rule index to map this node to its grammar rule, for example when naming
        // rules in tree output.
        return ShellParser.RULE_arrowFunctionParameters;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitArrowFunctionParameters(this));
    }
}

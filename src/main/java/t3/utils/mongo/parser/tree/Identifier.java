package t3.utils.mongo.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.parse.SingleExpressionContext;

/**
 * A name used as a value.
 */
public class Identifier extends SingleExpressionContext {
    /** Creates the node under its parent. */
    public Identifier(ParserRuleContext parent, int invokingState) {
        // Adds no members of its own; only its type tells a name apart from other expressions.
        super(parent, invokingState);
    }
}

package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.MethodContext;

/**
 * A class method; one node with MethodContext.
 */
public class MethodDefinitionContext extends MethodContext {
    /** Creates the node under its parent. */
    public MethodDefinitionContext(ParserRuleContext parent, int invokingState) {
        // Adds no members; the rule index and callbacks are those of MethodContext.
        super(parent, invokingState);
    }
}

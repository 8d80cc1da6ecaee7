package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.MethodContext;

/**
 * A class method; one node with MethodContext.
 */
public class ConditionContext extends MethodContext {
    /** Creates the node under its parent. */
    public ConditionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}

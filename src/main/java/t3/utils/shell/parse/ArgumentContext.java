package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.ExpressionListContext;

/**
 * An expression list; one node with ExpressionListContext.
 */
public class ArgumentContext extends ExpressionListContext {
    /** Creates the node under its parent. */
    public ArgumentContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }
}

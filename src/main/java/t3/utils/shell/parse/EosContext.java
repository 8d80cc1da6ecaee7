package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.SemicolonContext;

/**
 * A statement end; one node with SemicolonContext.
 */
public class EosContext extends SemicolonContext {
    /** Creates the node under its parent. */
    public EosContext(ParserRuleContext parent, int invokingState) {
        // Adds no members; the rule index and callbacks are those of SemicolonContext.
        super(parent, invokingState);
    }
}

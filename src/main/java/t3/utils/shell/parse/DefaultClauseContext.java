package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.DefaultCaseContext;

/**
 * The default clause of a switch group; one node with DefaultCaseContext.
 */
public class DefaultClauseContext extends DefaultCaseContext {
    /** Creates the node under its parent. */
    public DefaultClauseContext(ParserRuleContext parent, int invokingState) {
        // Adds no members; the rule index and callbacks are those of DefaultCaseContext.
        super(parent, invokingState);
    }
}

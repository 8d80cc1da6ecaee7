package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.ClassBodyContext;

/**
 * A class body; one node with ClassBodyContext.
 */
public class ClassTailContext extends ClassBodyContext {
    /** Creates the node under its parent. */
    public ClassTailContext(ParserRuleContext parent, int invokingState) {
        // Adds no members; the rule index and callbacks are those of ClassBodyContext.
        super(parent, invokingState);
    }
}

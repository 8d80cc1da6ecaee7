package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * The whole script: its source elements and the end of input.
 */
public class RootContext extends ParserRuleContext {
    /** Creates the node under its parent. */
    public RootContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * There is no accept override, so ANTLR's default sends a visitor straight to the children.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_program;
    }
}

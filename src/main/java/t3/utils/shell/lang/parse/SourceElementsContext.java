package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The source elements of a script or function body, in order.
 */
public class SourceElementsContext extends ParseContext {
    /** Creates the node under its parent. */
    public SourceElementsContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * There is no accept override, so visitors go straight to the source elements, in source
     * order.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_sourceElements;
    }
}

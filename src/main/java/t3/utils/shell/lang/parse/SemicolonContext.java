package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The end of a statement: a semicolon, or a line break, closing brace or end of input before the next token.
 */
public class SemicolonContext extends ParseContext {
    /** Creates the node under its parent. */
    public SemicolonContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_eos;
    }

    /**
     * This node is also visited when the statement ended without a semicolon, so it may contain no
     * semicolon token.
     */
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitSemicolon(this));
    }
}

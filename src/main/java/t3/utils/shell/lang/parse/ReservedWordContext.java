package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A reserved word used as a name.
 */
public class ReservedWordContext extends ParseContext {
    /** Creates the node under its parent. */
    public ReservedWordContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_reservedWord;
    }

    /**
     * A reserved word used as a name still reaches visitors through visitReservedWord, so they can
     * treat it as a name rather than a keyword.
     */
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitReservedWord(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The elements of an array literal with their commas.
 */
public class ElementListContext extends ParseContext {
    /** Creates the node under its parent. */
    public ElementListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * There are no typed accessors for the elements. Walk the generic child list, where the commas
     * sit among them as tokens.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_elementList;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitElementList(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A name after a dot or as a property: an identifier or a reserved word.
 */
public class IdentifierNameContext extends ParseContext {
    /** Creates the node under its parent. */
    public IdentifierNameContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * There are no typed accessors, so whether the name is an identifier or a reserved word must
     * be read from its child.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_identifierName;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitIdentifierName(this));
    }
}

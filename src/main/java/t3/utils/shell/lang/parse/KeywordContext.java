/*
 * Parse-tree node for a keyword used as a name. It has no accessors of its own, so its token is
 * read through the generic child list, and accept sends visitors to visitKeyword.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A keyword used as a name.
 */
public class KeywordContext extends ParseContext {
    /** Creates the node under its parent. */
    public KeywordContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_keyword;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitKeyword(this));
    }
}

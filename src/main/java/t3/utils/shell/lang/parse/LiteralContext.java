package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A literal: null, boolean, string, template, regular expression or number.
 */
public class LiteralContext extends ParseContext {
    /** Creates the node under its parent. */
    public LiteralContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * There is no accessor for each kind of literal. The kind must be read from the child token
     * type or its subtree.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_literal;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitLiteral(this));
    }
}

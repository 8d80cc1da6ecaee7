package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.ShellParser;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * An expression; its kinds are the labelled subclasses the tree holds.
 */
public class SingleExpressionContext extends ParseContext {
    /** Creates an empty node; a labelled subclass copies it. */
    public SingleExpressionContext() {
    }

    /** Creates the node under its parent. */
    public SingleExpressionContext(ParserRuleContext parent, int invokingState) {
        // invokingState is the parser state that entered this rule.
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        // Labelled subclasses such as MemberAccessContext and ClassExpressionContext do not
        // override this, so they report this same rule index.
        return ShellParser.RULE_singleExpression;
    }
}

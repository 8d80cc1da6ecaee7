package t3.utils.shell.lang.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.ExpressionSequenceContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The parenthesized arguments of a call.
 */
public class ArgumentListContext extends ParseContext {
    /** Creates the node under its parent. */
    public ArgumentListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The argument list (at most one). */
    public List<ExpressionSequenceContext> getChildContexts() {
        // An empty list when the call has no arguments, since ANTLR returns no matches as empty.
        return getRuleContexts(ExpressionSequenceContext.class);
    }

    /** The spread argument, or null. */
    public LastArgumentContext getRest() {
        return getRuleContext(LastArgumentContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        // Ties this node to the grammar's arguments rule for ANTLR rule names and tree printing.
        return ShellParser.RULE_arguments;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Routes the visitor to its visitArgumentList method, so visitors get a typed callback.
        return dispatch(visitor, v -> v.visitArgumentList(this));
    }
}

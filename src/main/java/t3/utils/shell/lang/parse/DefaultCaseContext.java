package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.StatementListContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The {@code default:} clause of a switch.
 */
public class DefaultCaseContext extends ParseContext {
    /** Creates the node under its parent. */
    public DefaultCaseContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code default} keyword. */
    public TerminalNode getDefault() {
        return getToken(ShellParser.Default, 0);
    }

    /** The statements, or null. */
    public StatementListContext getBody() {
        // Returns null when the clause has no statement list, so a visitor must check before
        // descending into the body.
        return getRuleContext(StatementListContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_defaultClause;
    }

    /**
     * The call to visitDefaultCase is passed to dispatch as a lambda rather than made directly.
     */
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitDefaultCase(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The spread argument {@code ...name} at the end of a call.
 */
public class LastArgumentContext extends ParseContext {
    /** Creates the node under its parent. */
    public LastArgumentContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code ...} token. */
    public TerminalNode getEllipsis() {
        // Looked up by token type, not by position.
        return getToken(ShellParser.Ellipsis, 0);
    }

    /** The name. */
    public TerminalNode getName() {
        // Null when there is no direct Identifier child, so callers must not assume a name follows
        // the ellipsis.
        return getToken(ShellParser.Identifier, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_lastArgument;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitLastArgument(this));
    }
}

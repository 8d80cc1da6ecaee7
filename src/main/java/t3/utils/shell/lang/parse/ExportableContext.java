package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A top-level element: a statement, optionally marked for export.
 */
public class ExportableContext extends ParseContext {
    /** Creates the node under its parent. */
    public ExportableContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code export} keyword, or null. */
    public TerminalNode getExportKeyword() {
        // Null means the statement is not exported. The token is searched among direct children
        // only, so an export keyword inside the statement is not seen.
        return getToken(ShellParser.Export, 0);
    }

    /** The statement. */
    public BlockBodyContext getStatement() {
        return getRuleContext(BlockBodyContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_sourceElement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitExportable(this));
    }
}

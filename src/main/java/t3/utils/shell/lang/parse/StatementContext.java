package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.mongo.parser.tree.SourceElement;

/**
 * A source element as IntelliShell names it (one executable statement); the node the tree holds.
 */
public class StatementContext extends SourceElement {
    /** Creates the node under its parent. */
    public StatementContext(ParserRuleContext parent, int invokingState) {
        // This class adds no members; only the type differs from SourceElement.
        super(parent, invokingState);
    }
}

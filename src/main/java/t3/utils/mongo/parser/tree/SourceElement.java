package t3.utils.mongo.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.shell.lang.parse.ExportableContext;

/**
 * A source element as the shell output layer names it; one node with ExportableContext.
 */
public class SourceElement extends ExportableContext {
    /** Creates the node under its parent. */
    public SourceElement(ParserRuleContext parent, int invokingState) {
        // Adds no behaviour beyond ExportableContext; only the type differs.
        super(parent, invokingState);
    }
}

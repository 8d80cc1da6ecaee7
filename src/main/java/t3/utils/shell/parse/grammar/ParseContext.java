package t3.utils.shell.parse.grammar;

import java.util.function.Function;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.lang.parse.ShellParseBaseVisitor;

/**
 * Base of the nodes inside a parsed script (every node below the script's root).
 */
public class ParseContext extends ParserRuleContext {
    /** Creates an empty node, for labelled alternatives that copy another node. */
    public ParseContext() {
    }

    /** Creates the node under its parent. */
    public ParseContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /**
     * Hands this node to its method of a ShellParseBaseVisitor; other visitors visit the children.
     */
    @SuppressWarnings("unchecked")
    protected <T> T dispatch(ParseTreeVisitor<? extends T> visitor, Function<ShellParseBaseVisitor, Object> method) {
        // The test is on the base visitor class, not the ShellParseVisitor interface. A visitor
        // that implements only the interface falls through to visitChildren.
        if (visitor instanceof ShellParseBaseVisitor) {
            // Unchecked cast: if the method returns an object of the wrong type, the
            // ClassCastException surfaces at the caller.
            return (T) method.apply((ShellParseBaseVisitor) visitor);
        }
        // The children's results are combined by the visitor's own aggregateResult.
        return visitor.visitChildren(this);
    }
}

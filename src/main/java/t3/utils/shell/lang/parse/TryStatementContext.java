package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.BlockContext;
import t3.utils.shell.parse.CatchProductionContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A {@code try} statement with its catch and finally parts.
 */
public class TryStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public TryStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code try} keyword. */
    public TerminalNode getKeyword() {
        // Null when no Try token is a direct child.
        return getToken(ShellParser.Try, 0);
    }

    /** The guarded block. */
    public BlockContext getBlock() {
        // Looks for the t3.utils.shell.parse BlockContext, which is the class TreeJoin creates for
        // generated blocks.
        return getRuleContext(BlockContext.class, 0);
    }

    /** The catch part, or null. */
    public CatchProductionContext getCatchProduction() {
        // Catch and finally are looked up independently, so check each for null; a try may have
        // either one or both.
        return getRuleContext(CatchProductionContext.class, 0);
    }

    /** The finally part, or null. */
    public FinallyProductionContext getFinallyProduction() {
        // Found only when the child is this package's FinallyProductionContext, the class TreeJoin
        // maps the generated one to.
        return getRuleContext(FinallyProductionContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_tryStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitTryStatement(this));
    }
}

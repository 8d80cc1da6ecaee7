package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.BlockContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The {@code finally} part of a try statement.
 */
public class FinallyProductionContext extends ParseContext {
    /** Creates the node under its parent. */
    public FinallyProductionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code finally} keyword. */
    public TerminalNode getKeyword() {
        return getToken(ShellParser.Finally, 0);
    }

    /** The block. */
    public BlockContext getBlock() {
        // Looked up by type among direct children only. Statements nested inside the block are not
        // reachable from this node.
        return getRuleContext(BlockContext.class, 0);
    }

    /**
     * Unlike most nodes here, this class and its rule share the name finallyProduction.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_finallyProduction;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitFinallyProduction(this));
    }
}

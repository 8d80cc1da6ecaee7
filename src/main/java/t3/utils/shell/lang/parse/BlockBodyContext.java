package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.BlockContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A statement of any kind.
 */
public class BlockBodyContext extends ParseContext {
    /** Creates the node under its parent. */
    public BlockBodyContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The braced block when the statement is one, else null. */
    public BlockContext getBlock() {
        // Null for any statement that is not a braced block.
        return getRuleContext(BlockContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        // Every statement form shares the statement rule index.
        return ShellParser.RULE_statement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Routes the visitor to visitBlockBody.
        return dispatch(visitor, v -> v.visitBlockBody(this));
    }
}

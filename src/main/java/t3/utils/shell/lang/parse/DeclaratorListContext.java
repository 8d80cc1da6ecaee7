package t3.utils.shell.lang.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The comma-separated variables of a declaration.
 */
public class DeclaratorListContext extends ParseContext {
    /** Creates the node under its parent. */
    public DeclaratorListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The variables in source order. */
    public List<DeclaratorContext> getDeclarators() {
        // Only direct DeclaratorContext children are returned, so the commas never appear. The
        // list is empty, not null, when there are none.
        return getRuleContexts(DeclaratorContext.class);
    }

    /**
     * The rule index is variableDeclarationList. Code that matches on rule index must use that
     * constant, not the class name.
     */
    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_variableDeclarationList;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitDeclaratorList(this));
    }
}

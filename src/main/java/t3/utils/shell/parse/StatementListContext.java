package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.lang.parse.ShellParser;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The statements of a block or switch clause.
 */
public class StatementListContext extends ParseContext {
    /** Creates the node under its parent. */
    public StatementListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_statementList;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The dispatch is to visitStatementList, which is on ShellParseBaseVisitor, not on
        // ShellParseVisitor. Any other visitor only visits the children.
        return dispatch(visitor, v -> v.visitStatementList(this));
    }
}

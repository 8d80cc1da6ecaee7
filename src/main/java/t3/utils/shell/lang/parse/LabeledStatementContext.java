/*
 * Parse-tree node for a labelled statement. It exposes the label identifier and the statement it
 * marks, and accept sends visitors to visitLabeledStatement.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A statement with a label.
 */
public class LabeledStatementContext extends ParseContext {
    /** Creates the node under its parent. */
    public LabeledStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The label. */
    public TerminalNode getName() {
        // The first Identifier among the direct children is the label; getToken returns null if
        // there is none.
        return getToken(ShellParser.Identifier, 0);
    }

    /** The labelled statement. */
    public BlockBodyContext getStatement() {
        // Returns the first BlockBodyContext child, or null when the parse did not produce one.
        return getRuleContext(BlockBodyContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_labelledStatement;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitLabeledStatement(this));
    }
}

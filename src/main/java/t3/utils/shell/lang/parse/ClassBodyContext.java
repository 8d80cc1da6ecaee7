package t3.utils.shell.lang.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.SingleExpressionContext;
import t3.utils.shell.parse.ClassElementContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * The body of a class: the optional {@code extends} part and the braced members.
 */
public class ClassBodyContext extends ParseContext {
    /** Creates the node under its parent. */
    public ClassBodyContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The {@code extends} keyword, or null. */
    public TerminalNode getKeyword() {
        // Null when the class has no extends part.
        return getToken(ShellParser.Extends, 0);
    }

    /** The super class, or null. */
    public SingleExpressionContext getExpression() {
        // The first direct expression child. Members are ClassElementContext nodes and are not
        // counted here.
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    /** The members. */
    public List<ClassElementContext> getClassElements() {
        // An empty list for a class with no members.
        return getRuleContexts(ClassElementContext.class);
    }

    @Override
    public int getRuleIndex() {
        // Ties this node to the classTail rule for ANTLR rule names and tree printing.
        return ShellParser.RULE_classTail;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Routes the visitor to visitClassBody.
        return dispatch(visitor, v -> v.visitClassBody(this));
    }
}

package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.SingleExpressionContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * One declared variable (a name or a destructuring pattern) with its optional initializer.
 */
public class DeclaratorContext extends ParseContext {
    /** Creates the node under its parent. */
    public DeclaratorContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    /** The variable name, or null for a pattern. */
    public TerminalNode getName() {
        // Each getter returns null when its form is absent. Check getName and the two pattern
        // getters to tell which form this declarator has.
        return getToken(ShellParser.Identifier, 0);
    }

    /** The array pattern, or null. */
    public ArrayInitializerContext getArrayInitializer() {
        // Null unless the declared target is an array pattern.
        return getRuleContext(ArrayInitializerContext.class, 0);
    }

    /** The object pattern, or null. */
    public ObjectLiteralContext getPattern() {
        // Null unless the declared target is an object pattern.
        return getRuleContext(ObjectLiteralContext.class, 0);
    }

    /** The initial value, or null. */
    public SingleExpressionContext getInitializer() {
        // The first direct expression child. Null when there is no initializer.
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    @Override
    public int getRuleIndex() {
        // Ties this node to the variableDeclaration rule for ANTLR rule names and tree printing.
        return ShellParser.RULE_variableDeclaration;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Routes the visitor to visitDeclarator.
        return dispatch(visitor, v -> v.visitDeclarator(this));
    }
}

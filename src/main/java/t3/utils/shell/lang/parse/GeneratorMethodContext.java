/*
 * Parse-tree node for a generator method that carries only its rule index and accept, which sends
 * visitors to visitGeneratorMethod. Its parts are read through the generic ANTLR child list.
 */
package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * A generator method: {@code *name(...) {...}}.
 */
public class GeneratorMethodContext extends ParseContext {
    /** Creates the node under its parent. */
    public GeneratorMethodContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return ShellParser.RULE_generatorMethod;
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return dispatch(visitor, v -> v.visitGeneratorMethod(this));
    }
}

/*
 * Parse-tree node for a class declaration. Its getters return the first direct child of each kind,
 * or null when it is absent. Listener and visitor calls are forwarded to the class-declaration
 * callbacks only for the shell's own listener and visitor types; any other visitor visits the
 * children.
 */
package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for a class declaration: the class keyword, its name and the class tail.
 */
public class ClassDeclarationContext extends ParserRuleContext {
  /**
   * Named getClassKeyword because getClass is a final method of Object and cannot be redeclared
   * here.
   */
  public TerminalNode getClassKeyword() { return getToken(ShellParser.Class, 0); }
  /**
   * Returns the declared class name, which is the first Identifier among the direct children;
   * names inside the class tail sit deeper in the tree and are not matched.
   */
  public TerminalNode getIdentifier() { return getToken(ShellParser.Identifier, 0); }
  public ClassTailContext getClassTail() {
    return getRuleContext(ClassTailContext.class,0);
  }
  public ClassDeclarationContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  @Override public int getRuleIndex() { return ShellParser.RULE_classDeclaration; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterClassDeclaration(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitClassDeclaration(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitClassDeclaration(this);
    else return visitor.visitChildren(this);
  }
}

/*
 * Parse-tree node for a single class member. It returns the member's method definition and its
 * optional static token, each taken from the node's direct children. Listener and visitor calls
 * are sent to the class-element callbacks only for the shell's own listener and visitor types.
 */
package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for a class member: a method definition, optionally static.
 */
public class ClassElementContext extends ParserRuleContext {
  public MethodDefinitionContext getMethodDefinition() {
    return getRuleContext(MethodDefinitionContext.class,0);
  }
  /**
   * Returns null when the member has no Static token, so callers tell static members from instance
   * members with a null check.
   */
  public TerminalNode getStatic() { return getToken(ShellParser.Static, 0); }
  public ClassElementContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  @Override public int getRuleIndex() { return ShellParser.RULE_classElement; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterClassElement(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitClassElement(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Any other visitor visits the children, which still reaches the method definition.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitClassElement(this);
    else return visitor.visitChildren(this);
  }
}

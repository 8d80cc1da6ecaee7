/*
 * Parse-tree node for the class-expression alternative of a single expression. It replaces the
 * generic expression context after parsing and exposes the class token, the optional name and the
 * class tail. Listener and visitor calls are routed to the class-expression callbacks only for the
 * shell's own types.
 */
package t3.utils.shell.parse;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Labelled alternative context for a class expression that replaces the generic context.
 */
public class ClassExpressionContext extends SingleExpressionContext {
  public TerminalNode getClassKeyword() { return getToken(ShellParser.Class, 0); }
  public ClassTailContext getClassTail() {
    return getRuleContext(ClassTailContext.class,0);
  }
  /**
   * Returns null when the expression has no Identifier child, that is, when the class is unnamed.
   */
  public TerminalNode getIdentifier() { return getToken(ShellParser.Identifier, 0); }
  /**
   * ANTLR's copyFrom takes over the generic context's parent, invoking state, and start and stop
   * tokens, so this node can replace it in the tree.
   */
  public ClassExpressionContext(SingleExpressionContext parent) { copyFrom(parent); }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterClassExpression(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitClassExpression(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitClassExpression(this);
    else return visitor.visitChildren(this);
  }
}

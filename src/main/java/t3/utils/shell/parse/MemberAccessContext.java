/*
 * A labelled expression alternative for member access. It is built by taking over a generic
 * SingleExpressionContext and reports itself to the member-access callbacks of the shell listener
 * and visitor.
 */
package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A member access, {@code object.name} or {@code object[key]}; its expressions are read as SingleExpressionContext.
 */
public class MemberAccessContext extends SingleExpressionContext {
  /**
   * Only children that are expressions are listed; for a[b] that is a, then b.
   */
  public List<SingleExpressionContext> getChildContexts() {
    return getRuleContexts(SingleExpressionContext.class);
  }
  /**
   * The index counts only expression children, so 0 is the object; out of range gives null.
   */
  public SingleExpressionContext getChildContext(int i) {
    return getRuleContext(SingleExpressionContext.class,i);
  }
  /**
   * The argument is the generic node this one replaces, not its tree parent; copyFrom takes over
   * its parent link, position and tokens.
   */
  public MemberAccessContext(SingleExpressionContext parent) { copyFrom(parent); }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterMemberAccess(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitMemberAccess(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitMemberAccess(this);
    else return visitor.visitChildren(this);
  }
}

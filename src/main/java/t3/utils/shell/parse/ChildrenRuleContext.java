package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Labelled alternative context; its children are read as BaseContext rule contexts.
 */
public class ChildrenRuleContext extends BaseContext {
  public List<BaseContext> getChildContexts() {
    return getRuleContexts(BaseContext.class);
  }
  public BaseContext getChildContext(int i) {
    return getRuleContext(BaseContext.class,i);
  }
  /**
   * Copies the parent's state, making this node replace the generic context in the tree.
   */
  public ChildrenRuleContext(BaseContext parent) { copyFrom(parent); }
  @Override
  public void enterRule(ParseTreeListener listener) {
    // Only shell listeners get the callback; other listeners receive nothing.
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterChildren(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitChildren(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Non-shell visitors fall back to visiting the children.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitChildrenRule(this);
    else return visitor.visitChildren(this);
  }
}

package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for a group holding several item lists and at most one tail.
 */
public class GroupContext extends ParserRuleContext {
  public List<ItemListContext> getCaseClauses() {
    return getRuleContexts(ItemListContext.class);
  }
  /**
   * Index counts only ItemListContext children; null when absent.
   */
  public ItemListContext getCaseClauses(int i) {
    return getRuleContext(ItemListContext.class,i);
  }
  public TailContext getDefaultClause() {
    return getRuleContext(TailContext.class,0);
  }
  public GroupContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
  /**
   * Rule index must match the parser's rule table.
   */
  @Override public int getRuleIndex() { return ShellParser.RULE_caseBlock; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    // Listener callbacks go only to ShellParseListener.
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterGroup(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitGroup(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Visitors other than ShellParseVisitor visit the children.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitGroup(this);
    else return visitor.visitChildren(this);
  }
}

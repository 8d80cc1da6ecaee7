package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for a list of items, which are read in source order.
 */
public class ItemListContext extends ParserRuleContext {
  public List<ItemContext> getCaseClauses() {
    return getRuleContexts(ItemContext.class);
  }
  public ItemContext getCaseClause(int i) {
    // Index counts only ItemContext children and gives null when out of range.
    return getRuleContext(ItemContext.class,i);
  }
  public ItemListContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
  /**
   * Rule index must match the parser's rule table.
   */
  @Override public int getRuleIndex() { return ShellParser.RULE_caseClauses; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    // Callbacks are sent only to a ShellParseListener.
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterItemList(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitItemList(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Other visitor types simply visit the children.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitItemList(this);
    else return visitor.visitChildren(this);
  }
}

/*
 * Lets listeners and visitors reach the case runs and the default clause of a switch's case block
 * by type, and routes tree walks to the case-block callbacks. Listeners that are not
 * ShellParseListener get no call from this node, and visitors that are not ShellParseVisitor just
 * descend into its children.
 */
package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for the braced cases of a switch: runs of case clauses and at most one default clause.
 */
public class CaseBlockContext extends ParserRuleContext {
  /**
   * Gives every CaseClausesContext child in source order, or an empty list when the block has only
   * a default clause or is empty.
   */
  public List<CaseClausesContext> getCaseClauses() {
    return getRuleContexts(CaseClausesContext.class);
  }
  /**
   * Index counts only CaseClausesContext children; null when absent.
   */
  public CaseClausesContext getCaseClauses(int i) {
    return getRuleContext(CaseClausesContext.class,i);
  }
  /**
   * Takes the first DefaultClauseContext child, or null when the switch has no default.
   */
  public DefaultClauseContext getDefaultClause() {
    return getRuleContext(DefaultClauseContext.class,0);
  }
  public CaseBlockContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
  /**
   * Ties this node to the caseBlock rule of ShellParser, so rule-index lookups name it correctly.
   */
  @Override public int getRuleIndex() { return ShellParser.RULE_caseBlock; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterCaseBlock(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitCaseBlock(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Other visitors get the result that visitChildren builds from the children.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitCaseBlock(this);
    else return visitor.visitChildren(this);
  }
}

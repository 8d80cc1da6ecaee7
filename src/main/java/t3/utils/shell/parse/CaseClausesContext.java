package t3.utils.shell.parse;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for a run of case clauses, which are read in source order.
 */
public class CaseClausesContext extends ParserRuleContext {
  /**
   * The clauses in source order; the list is empty when there are none.
   */
  public List<CaseClauseContext> getCaseClauses() {
    return getRuleContexts(CaseClauseContext.class);
  }
  public CaseClauseContext getCaseClause(int i) {
    // Index counts only CaseClauseContext children and gives null when out of range.
    return getRuleContext(CaseClauseContext.class,i);
  }
  /**
   * invokingState is the parser state that entered this rule, as ANTLR records it.
   */
  public CaseClausesContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
  /**
   * Rule index must match the parser's rule table.
   */
  @Override public int getRuleIndex() { return ShellParser.RULE_caseClauses; }
  /**
   * This node extends ParserRuleContext rather than ParseContext, so it never reaches
   * ShellParseListener.enterEveryRule(ParseContext); it gets only this callback.
   */
  @Override
  public void enterRule(ParseTreeListener listener) {
    // Callbacks are sent only to a ShellParseListener.
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterCaseClauses(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    // Matches enterRule: other listeners get no exit callback either.
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitCaseClauses(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Other visitor types simply visit the children.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitCaseClauses(this);
    else return visitor.visitChildren(this);
  }
}

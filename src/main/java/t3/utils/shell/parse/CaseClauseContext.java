/*
 * Parse-tree node whose getters each return the first direct child of the given kind, or null when
 * there is none, so a case with no statements yields a null statement list. Listener and visitor
 * calls go to the case-clause callbacks only for the shell's own listener and visitor types.
 */
package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for a case clause: the case keyword, its expression and optional statements.
 */
public class CaseClauseContext extends ParserRuleContext {
  /**
   * Index 0 selects the first Case token among the direct children only.
   */
  public TerminalNode getCase() { return getToken(ShellParser.Case, 0); }
  public ExpressionSequenceContext getExpressionSequence() {
    return getRuleContext(ExpressionSequenceContext.class,0);
  }
  public StatementListContext getStatementList() {
    return getRuleContext(StatementListContext.class,0);
  }
  public CaseClauseContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
  @Override public int getRuleIndex() { return ShellParser.RULE_caseClause; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterCaseClause(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitCaseClause(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // A visitor that is not a ShellParseVisitor visits the children instead, so it still reaches
    // the nested expression and statements.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitCaseClause(this);
    else return visitor.visitChildren(this);
  }
}

package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for a break statement: the break keyword, an optional label and the statement end.
 */
public class BreakStatementContext extends ParserRuleContext {
  /**
   * These token types must match the lexer; a mismatch makes the getters return null.
   */
  public TerminalNode getBreak() { return getToken(ShellParser.Break, 0); }
  public EosContext getEos() {
    // Index 0: the statement's only statement end; null when it is absent.
    return getRuleContext(EosContext.class,0);
  }
  /**
   * The label; null for a plain break. Found by token type, so any Identifier token child is
   * taken.
   */
  public TerminalNode getIdentifier() { return getToken(ShellParser.Identifier, 0); }
  public BreakStatementContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  /**
   * Rule index must match the parser's rule table.
   */
  @Override public int getRuleIndex() { return ShellParser.RULE_breakStatement; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    // Other listeners get no callback for this node, though a tree walk still descends into its
    // children.
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterBreakStatement(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitBreakStatement(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Visitors other than ShellParseVisitor visit the children instead.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitBreakStatement(this);
    else return visitor.visitChildren(this);
  }
}

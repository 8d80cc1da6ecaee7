package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for a token statement; the getters look up tokens by their numeric lexer type.
 */
public class TokenStatementContext extends ParserRuleContext {
  /**
   * These token type numbers must match the lexer; a mismatch makes the getters return null.
   */
  public TerminalNode getBreak() { return getToken(ShellParser.Break, 0); }
  public OperandContext getEos() {
    return getRuleContext(OperandContext.class,0);
  }
  public TerminalNode getIdentifier() { return getToken(ShellParser.Identifier, 0); }
  public TokenStatementContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  /**
   * Rule index must match the parser's rule table.
   */
  @Override public int getRuleIndex() { return ShellParser.RULE_breakStatement; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterTokenStatement(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitTokenStatement(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Visitors other than ShellParseVisitor visit the children instead.
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitTokenStatement(this);
    else return visitor.visitChildren(this);
  }
}

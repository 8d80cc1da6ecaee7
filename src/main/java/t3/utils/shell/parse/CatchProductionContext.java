/*
 * Parse-tree node for the catch part of a try statement, exposing its tokens and block by
 * searching only the node's direct children. Each getter returns null when the matching child is
 * missing. Listener and visitor calls are passed on to the catch-production callbacks only when
 * they are the shell's own listener and visitor types.
 */
package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.lang.parse.ShellParser;

/**
 * Parse tree node for the catch part of a try statement: the catch keyword, the caught name and a block.
 */
public class CatchProductionContext extends ParserRuleContext {
  public TerminalNode getCatch() { return getToken(ShellParser.Catch, 0); }
  /**
   * Returns only the first Identifier token among the direct children; identifiers inside the
   * block belong to deeper nodes and are not found here.
   */
  public TerminalNode getIdentifier() { return getToken(ShellParser.Identifier, 0); }
  public BlockContext getBlock() {
    return getRuleContext(BlockContext.class,0);
  }
  public CatchProductionContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  /**
   * The rule index links this node to the catch-production rule of ShellParser.
   */
  @Override public int getRuleIndex() { return ShellParser.RULE_catchProduction; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterCatchProduction(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitCatchProduction(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitCatchProduction(this);
    else return visitor.visitChildren(this);
  }
}

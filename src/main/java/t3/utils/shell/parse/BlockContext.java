/*
 * ANTLR parse-tree node for a block, whose body is a statement list. Listener and visitor calls
 * reach the block callbacks only when the listener or visitor is one of the shell's own types;
 * other listeners are ignored, and other visitors just visit the children.
 */
package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.lang.parse.ShellParser;

public class BlockContext extends ParserRuleContext {
  public StatementListContext getBody() {
    // Returns the first StatementListContext child, or null when the block has none.
    return getRuleContext(StatementListContext.class,0);
  }
  public BlockContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  @Override public int getRuleIndex() { return ShellParser.RULE_block; }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).enterBlock(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if ( listener instanceof ShellParseListener ) ((ShellParseListener)listener).exitBlock(this);
  }
  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if ( visitor instanceof ShellParseVisitor ) return ((ShellParseVisitor<? extends T>)visitor).visitBlock(this);
    else return visitor.visitChildren(this);
  }
}

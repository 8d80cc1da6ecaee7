/*
 * Adds one readable message to a list supplied by the caller for each error node met during a
 * parse-tree walk.
 */
package t3.dataman.intellishell;

import java.util.List;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.shell.parse.ShellParseListener;

class SyntaxErrorCollector extends ShellParseListener {

    final List messages;
    final IntelliShellComposite owner;

    SyntaxErrorCollector(IntelliShellComposite owner, List messages) {
        this.owner = owner;
        this.messages = messages;
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        int lineNo = node.getSymbol().getLine();
        int position = node.getSymbol().getCharPositionInLine();
        String text = node.getText();
        messages.add("Error at line " + lineNo + ", position " + position + ": " + text);
    }
} // SyntaxErrorCollector

/*
 * Tallies parse events into one-element arrays supplied by the caller, who reads the totals from
 * its own arrays after the walk.
 */
package t3.dataman.intellishell;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.shell.parse.grammar.ParseContext;
import t3.utils.shell.parse.ShellParseListener;

/**
 * Counts rule entries and syntax errors in the parse tree.
 */
class ParseStatsVisitor extends ShellParseListener {

    final IntelliShellComposite owner;
    final int[] enterCounts;
    final int[] errorCounts;

    ParseStatsVisitor(IntelliShellComposite owner, int[] enterCounts, int[] errorCounts) {
        this.owner = owner;
        this.enterCounts = enterCounts;
        this.errorCounts = errorCounts;
    }

    @Override
    public void enterEveryRule(ParseContext ctx) {
        // Only index 0 is used, and counts keep growing across walks unless the caller resets the
        // arrays.
        enterCounts[0]++;
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        errorCounts[0]++;
    }
} // ParseStatsVisitor

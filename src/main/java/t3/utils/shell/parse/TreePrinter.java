/*
 * Debugging helper that prints a parse tree to standard output, one line per node, indented by
 * depth.
 */
package t3.utils.shell.parse;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.Deque;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Pair;
import org.antlr.v4.runtime.tree.ParseTree;

public final class TreePrinter {
    private TreePrinter() {
    }

    public static void printTree(final ParserRuleContext context) {
        // Perform a DFS pre-order tree traversal

        final Deque<Pair<ParseTree, Integer>> parsingStack = new ArrayDeque<>();
        // Each stack entry pairs a node with its depth, and the root starts at depth 0.
        parsingStack.push(new Pair<>(context, 0));

        while (!parsingStack.isEmpty()) {
            Pair<ParseTree, Integer> rule = parsingStack.pop();
            final ParseTree ctx = rule.a;
            final int level = rule.b;

            // Each level of depth adds "|   ". getText joins the text of all descendants, so a
            // parent's line repeats the text of its children.
            System.out.println(Strings.repeat("|   ", level)
                                       + "`" + ctx.getText() + "' (" + ctx.getClass() + ")");

            // Children are pushed from last to first so the first child is popped next, which
            // gives pre-order, left-to-right output; for children A and B, all of A's subtree
            // prints before B.
            for (int i = ctx.getChildCount() - 1; i >= 0; i--) {
                parsingStack.push(new Pair<>(ctx.getChild(i), level + 1));
            }
        }
        System.out.println("");
    }
}

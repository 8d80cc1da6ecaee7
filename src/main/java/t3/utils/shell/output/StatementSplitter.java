package t3.utils.shell.output;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.shell.lang.parse.RootContext;
import t3.utils.shell.lang.parse.ShellLexerBuilder;
import t3.utils.shell.lang.parse.ShellParser;
import t3.utils.shell.lang.parse.StatementContext;

/** Splits a script into its top-level statements, each with its span in the text. */
public final class StatementSplitter {
    private StatementSplitter() {
    }

    /**
     * The statements of the script. With keepComments, comments stay in the token stream (on the
     * hidden channel) so that a line break inside one still ends a statement; scripts whose
     * errors only go away that way are split so.
     */
    public static List<CommandSpan> split(String script, boolean keepComments) {
        ShellParser parser = new ShellParser(new ShellLexerBuilder(script).setKeepComments(keepComments).tokenize());
        // Without the default console listener, syntax errors are not printed; the parser still
        // recovers and returns a tree.
        parser.removeErrorListeners();
        RootContext root = parser.parseProgram();
        List<CommandSpan> spans = new ArrayList<>();
        collect(root, script, spans);
        return spans;
    }

    private static void collect(ParseTree node, String script, List<CommandSpan> spans) {
        for (int i = 0; i < node.getChildCount(); i++) {
            ParseTree child = node.getChild(i);
            // Descent stops at a statement, so statements nested in blocks or functions never
            // become spans of their own; only the outermost ones do.
            if (child instanceof StatementContext) {
                StatementContext statement = (StatementContext) child;
                // Skips a statement with no start token or one that starts at end of input, so a
                // statement made only of EOF gives no span.
                if (statement.getStart() != null && statement.getStart().getType() != Token.EOF) {
                    spans.add(new CommandSpan(List.of(statement), script));
                }
            } else {
                collect(child, script, spans);
            }
        }
    }
}

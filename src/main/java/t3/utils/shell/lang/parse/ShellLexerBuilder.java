package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

/**
 * Builds the lexer of a script, with comments kept (on the hidden channel) or dropped, and
 * without console error output.
 */
public class ShellLexerBuilder {
    private final String script;
    /**
     * This is false unless set, so comments are dropped by default.
     */
    private boolean keepComments;

    /** Starts a lexer for the given script. */
    public ShellLexerBuilder(String script) {
        this.script = script;
    }

    /** Keeps comments on the hidden channel, where a line break inside one still ends a statement. */
    public ShellLexerBuilder setKeepComments(boolean keepComments) {
        this.keepComments = keepComments;
        return this;
    }

    /** The lexer. */
    public ShellLexer buildLexer() {
        ShellLexer lexer = new ShellLexer(CharStreams.fromString(script));
        lexer.setKeepComments(keepComments);
        // Every listener is removed, the console one included, so lexer errors go unreported
        // unless the caller adds a listener to the returned lexer.
        lexer.removeErrorListeners();
        return lexer;
    }

    /** The script's tokens, ready for the parser. */
    public CommonTokenStream tokenize() {
        // A new lexer is built on each call, so each stream starts at the beginning of the script.
        return new CommonTokenStream(buildLexer());
    }
}

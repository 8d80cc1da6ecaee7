package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;

/**
 * Builds the parser of a script without console error output; callers add their own listeners.
 */
public class ShellParserBuilder {
    private final ShellLexer lexer;

    /** Starts a parser reading the given lexer's tokens. */
    public ShellParserBuilder(ShellLexer lexer) {
        this.lexer = lexer;
    }

    /** Starts a parser for the given script, comments dropped. */
    public ShellParserBuilder(String script) {
        // Comments stay dropped, the lexer builder's default, since keepComments is never set on
        // this path.
        this(new ShellLexerBuilder(script).buildLexer());
    }

    /** The parser. */
    public ShellParser buildParser() {
        ShellParser parser = new ShellParser(new CommonTokenStream(lexer));
        // A new ANTLR parser starts with only the console listener, so after this it reports
        // nothing until the caller adds a listener.
        parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        return parser;
    }
}

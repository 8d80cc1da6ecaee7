/*
 * Turns each syntax error a parser reports into one message in the list given at construction, so
 * whoever passed that list sees the errors. Nothing is thrown.
 */
package t3.dataman.intellishell;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/** Collects the parser's syntax errors of a script as readable messages. */
class ErrorCollectingListener extends BaseErrorListener {
    final IntelliShellComposite owner;
    final List<String> errors;

    ErrorCollectingListener(IntelliShellComposite owner, List<String> errors) {
        this.owner = owner;
        this.errors = errors;
    }

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
            String msg, RecognitionException e) {
        // As reported by ANTLR, the line is 1-based and the position is 0-based.
        errors.add("Error at line " + line + ", position " + charPositionInLine + ": " + msg);
    }
}

/*
 * Carries a validation message with its position in the text: a character offset for moving the
 * caret, and a line and column for display. An integer kind defaults to 0 and is settable
 * afterwards. dispatchByKind uses it to choose which of three handlers receives the exception.
 */
package t3.utils.jsonview;

import java.util.function.Consumer;

public class JsonValidationException extends Exception {
    int offset;
    int line;
    int column;
    int kind;
    public JsonValidationException(String message, int offset, int line, int column) {
        this(message, offset, line, column, 0);
    }


    public JsonValidationException(String message, int offset, int line, int column, int kind) {
        super(message);
        this.offset = offset;
        this.line = line;
        this.column = column;
        this.kind = kind;
    }

    public int getOffset() {
        return offset;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Passes this exception to the handler matching kind 0, 1 or 2; for any other kind no handler
     * is called.
     */
    public void dispatchByKind(Consumer kind0Handler,
                               Consumer kind1Handler,
                               Consumer kind2Handler) {
        switch (getKind()) {
            case 0 : kind0Handler.accept(this); break;
            case 1 : kind1Handler.accept(this); break;
            case 2: kind2Handler.accept(this); break;
            default:
        }
    }
}

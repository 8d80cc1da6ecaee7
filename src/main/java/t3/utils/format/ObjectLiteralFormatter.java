package t3.utils.format;

import org.apache.commons.math3.util.Pair;

/**
 * Formats object literals by temporarily turning them into an assignment so the formatter reads
 * the brace as an object, not a block.
 */
public class ObjectLiteralFormatter {

    private final TypeScriptFormatter typeScriptFormatter = new TypeScriptFormatter();

    /**
     * Formats a code snippet which was already identified to be an object literal
     *
     * @param code           full text of the document
     * @param startOfLiteral zero-based offset of the start of the code snippet
     * @return a rewritten snippet with the caret position moved
     */
    public Pair<String, Integer> format(String code, Integer startOfLiteral) {
        // Wrapping shifts the offset by the prefix length, and unwrapping shifts it back.
        Pair<String, Integer> wrappedLiteral = wrapObjectLiteral(code, startOfLiteral);
        Pair<String, Integer> formattedWrapping = typeScriptFormatter.format(wrappedLiteral.getFirst(), wrappedLiteral.getSecond());
        // A null result means formatting failed or no formatter session exists.
        if (formattedWrapping != null) {
            return unwrapObjectLiteral(formattedWrapping.getFirst(), formattedWrapping.getSecond());
        }
        return null;
    }

    /**
     * Prefixes an object literal with an assignment so that it is formatted as a statement; the wrapping is
     * removed again after formatting
     *
     * @param literal text
     * @param offset  start of the literal
     * @return pair of wrapped text and start of the literal (offset)
     */
    private static Pair<String, Integer> wrapObjectLiteral(String literal, int offset) {
        if (literal.trim().startsWith("{")) {
            // Example: the prefix is 32 characters long, so an offset of 0 becomes 32.
            String wrapper = "__3t_object_literal_wrapper__ = ";
            literal = wrapper + literal;
            offset = offset + wrapper.length();
        }
        return new Pair<>(literal, offset);
    }

    /**
     * Removes the prior wrapping around the literal again, respective returns the literal as passed in
     *
     * @param literal formatted text
     * @param offset  offset within the formatted text
     * @return un-wrapped literal
     */
    private static Pair<String, Integer> unwrapObjectLiteral(String literal, int offset) {
        // Everything before the first brace is cut, including whitespace the formatter produced
        // around the assignment.
        if (literal.trim().startsWith("__3t_object_literal_wrapper__")) {
            final int indexOfCurlyOpeningBrace = literal.indexOf("{");
            literal = literal.substring(indexOfCurlyOpeningBrace);
            // Offset moves by the same amount as the removed prefix, keeping the caret on the same
            // character.
            offset = offset - indexOfCurlyOpeningBrace;
        }
        return new Pair<>(literal, offset);
    }


}

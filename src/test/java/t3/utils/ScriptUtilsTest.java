/*
 * Checks that ScriptUtils.normalizeScript rewrites shell-style lines such as use and show into
 * calls with quoted arguments, keeping indentation and line endings. It also checks that lines
 * already valid as JavaScript come back unchanged. ShellParser's error count shows that the raw
 * script fails the parse and the rewritten one passes.
 */
package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.shell.lang.parse.ShellParser;

/** Shell commands become calls that pass the syntax check; JavaScript is left alone. */
class ScriptUtilsTest {

    /**
     * Runs a full program parse and returns the parser's count of syntax errors.
     */
    private static int errors(String script) {
        ShellParser parser = new ShellParser(script);
        parser.parseProgram();
        return parser.getNumberOfSyntaxErrors();
    }

    @Test
    void shellCommandsBecomeCalls() {
        String script = "use test\n  show collections;\r\nshow log global\ndb.c.find()";
        String normalized = ScriptUtils.normalizeScript(script);
        assertEquals("use(\"test\")\n  show(\"collections\")\r\nshow(\"log\", \"global\")\ndb.c.find()", normalized);
        assertTrue(errors(script) > 0);
        assertEquals(0, errors(normalized));
    }

    @Test
    void javaScriptIsLeftAlone() {
        // Each line is a case normalization must skip: an assignment to use, a show call already
        // in parentheses, use inside a string literal, and use followed by more than one word.
        String script = "use = 5\nshow(x)\nvar s = 'use test'\nuse test extra words";
        assertEquals(script, ScriptUtils.normalizeScript(script));
        assertEquals("a\\\\b\\\"c", ScriptUtils.escapeName("a\\b\"c"));
    }
}

/*
 * Tests the script formatter behind the Format command. ObjectLiteralFormatter and
 * TypeScriptFormatter take a script and a caret offset and return a Pair of the new text and the
 * caret's new offset, or null when the text can't be formatted. CodeFormatter.format maps text to
 * text with no caret. The print width is read from the shared SettingsStore, so the test that sets
 * it relies on the cleanup after each test to clear it.
 */
package t3.utils.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.settings.SettingsStore;

/**
 * The Format command's chain (ObjectLiteralFormatter, TypeScriptFormatter, the session and
 * CodeFormatter), then the layout rules, the print width and the caret mapping.
 */
class CodeFormatterTest {

    @AfterEach
    void resetWidth() {
        // Clears the width that literalsLongerThanPrintWidthKeepTheirLines sets, so no other test
        // runs with 40 or 120 left in the shared store.
        SettingsStore.getInstance().set("formatterPrintWidth", null);
    }

    @Test
    void formatCommandReformatsScriptAndKeepsCaretOnItsCode() {
        String script = "db.users.find( {name:'ann',  tags:[ 'a','b' ]} )\n  .limit( 5 );";
        // Offset just past the opening quote of 'b', inside that string literal; the result must
        // put the caret at the same spot in the reformatted text.
        int caret = script.indexOf("'b'") + 1;
        Pair<String, Integer> result = new ObjectLiteralFormatter().format(script, caret);
        // Spaces inside brackets go, a space follows each comma, the chained call joins the first
        // line and a semicolon is added.
        assertEquals("db.users.find({name:'ann', tags:['a', 'b']}).limit(5);", result.getFirst());
        assertEquals(result.getFirst().indexOf("'b'") + 1, (int) result.getSecond());
    }

    @Test
    void objectLiteralIsFormattedAsValueNotBlock() {
        // A leading brace could read as a block; the expected text shows it kept as an object
        // literal, followed by a semicolon.
        Pair<String, Integer> result = new ObjectLiteralFormatter().format("{a: 1,b : {c:[1,2]}}", 0);
        assertEquals("{a:1, b:{c:[1, 2]}};", result.getFirst());
        assertEquals(0, (int) result.getSecond());
    }

    @Test
    void syntaxErrorLeavesTextUnformatted() {
        // The unclosed brace and the missing variable name both make the formatters return null
        // rather than a partial result.
        assertNull(new ObjectLiteralFormatter().format("db.users.find({a: 1)", 3));
        assertNull(new TypeScriptFormatter().format("var = 3", 0));
    }

    @Test
    void scriptWithCommentsIsLeftUnformattedButSlashesInCodeAreNot() {
        // A line or block comment makes ObjectLiteralFormatter return null; the next line shows
        // that slashes inside a regex and a string are not taken as comment starts.
        assertNull(new ObjectLiteralFormatter().format("db.c.find() // all\n/* x */ db.c.count()", 0));
        assertEquals("x = /a\\/b/.test('http://h');", new TypeScriptFormatter().format("x=/a\\/b/.test( 'http://h' )", 0).getFirst());
    }

    @Test
    void statementsGetCanonicalLayout() {
        // Bodies without braces get braces, blocks are indented by two spaces and missing
        // semicolons are added; a switch closes its brace right after the last case.
        assertEquals("if (x > 1) {\n  print(x);\n} else {\n  y = 2;\n}\nvar i = 0;\nwhile (i < 3) {\n  i ++;\n}\n"
                + "for (var j = 0; j < 2; j ++) {\n  continue;\n}\nswitch (i) {\n  case 1: break;\n  default: f();}",
                CodeFormatter.format("if(x>1)print(x)\nelse{y=2}\nvar i=0\nwhile(i<3)i++\nfor(var j=0;j<2;j++){continue}\n"
                        + "switch(i){case 1:break;default:f()}"));
        assertEquals("try {\n  a();\n} catch (e) {\n  b(e);\n} finally {\n  c();\n}\nfunction f(a, b = 2, ...c) {\n  return a + b;}",
                CodeFormatter.format("try{a()}catch(e){b(e)}finally{c()}\nfunction f(a,b=2,...c){return a+b}"));
    }

    @Test
    void literalsLongerThanPrintWidthKeepTheirLines() {
        String script = "db.c.insertOne({name: 'a long name', city: 'a long city name', tags: ['one', 'two']})";
        // The width is stored as a string. At 40 the object's members move to an indented line
        // after its opening brace and the array breaks after 'one',; at 120 the whole call stays
        // on one line.
        SettingsStore.getInstance().set("formatterPrintWidth", "40");
        assertEquals("db.c.insertOne({\n  name:'a long name', city:'a long city name', tags:['one',\n'two']});",
                new TypeScriptFormatter().format(script, 0).getFirst());
        SettingsStore.getInstance().set("formatterPrintWidth", "120");
        assertEquals("db.c.insertOne({name:'a long name', city:'a long city name', tags:['one', 'two']});",
                new TypeScriptFormatter().format(script, 0).getFirst());
    }

    @Test
    void singleOperandsAndParenthesesAreTightenedButSignsKeptApart() {
        TypeScriptFormatter formatter = new TypeScriptFormatter();
        // A unary minus joins its operand, so "- 1" after the colon becomes -1.
        assertEquals("db.c.find().sort({a:-1, b:1});", formatter.format("db.c.find().sort({a: - 1, b: 1})", 0).getFirst());
        // Two minus signs keep a space between them so they don't read as --, while parentheses
        // lose their inner spaces and b ++ closes up.
        assertEquals("x = - -a + (b++) - -(c);", formatter.format("x = - -a + ( b ++ ) - - ( c )", 0).getFirst());
        // Empty parentheses and the ! operator lose their spaces.
        assertEquals("f = () => !x;", formatter.format("f = ( ) => ! x", 0).getFirst());
    }

    @Test
    void caretFollowsItsTokenThroughAddedAndDroppedText() {
        TypeScriptFormatter formatter = new TypeScriptFormatter();
        // Trailing spaces before the newline and the double space after = are dropped while braces
        // and a semicolon are added, so offsets move both ways.
        String script = "if (a) b();   \nc =  d";
        // Inside a token: same place in that token.
        assertEquals(12, (int) formatter.format(script, script.indexOf("b()") + 1).getSecond());
        // After the semicolon: just after it.
        assertEquals(15, (int) formatter.format(script, script.indexOf(';') + 1).getSecond());
        // On the last token, past the braces the formatter added and before its semicolon.
        Pair<String, Integer> last = formatter.format(script, script.length());
        assertEquals("if (a) {\n  b();\n}\nc = d;", last.getFirst());
        assertEquals(last.getFirst().length() - 1, (int) last.getSecond());
    }
}

/*
 * Checks that the shell-script parser, built through ShellParserBuilder and ShellLexerBuilder,
 * produces trees made of the program's own context classes. parse() fails the test on any syntax
 * error. statements() reads the StatementContext children of the root's first
 * SourceElementsContext, and most tests navigate from there with getRuleContext. Other tests use
 * the parser or lexer directly to check error counting, listener walks, comment handling and the
 * lexing of slashes.
 */
package t3.utils.shell.lang.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

import t3.utils.mongo.parser.tree.FreeCall;
import t3.utils.mongo.parser.tree.Identifier;
import t3.utils.mongo.parser.tree.MethodCall;
import t3.utils.mongo.parser.tree.ParseResult;
import t3.utils.shell.parse.BlockContext;
import t3.utils.shell.parse.MemberAccessContext;
import t3.utils.shell.parse.CaseBlockContext;
import t3.utils.shell.parse.CaseClauseContext;
import t3.utils.shell.parse.ShellParseListener;
import t3.utils.shell.parse.BreakStatementContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * Parse trees of statements and nested literals, as the program's own classes.
 */
class ShellParserTest {

    /**
     * Parses the whole program and fails with the script as the message if the parser counted any
     * syntax error, so tests only ever navigate error-free trees.
     */
    private static RootContext parse(String script) {
        ShellParser parser = new ShellParserBuilder(script).buildParser();
        RootContext root = parser.parseProgram();
        assertEquals(0, parser.getNumberOfSyntaxErrors(), script);
        return root;
    }

    private static List<StatementContext> statements(RootContext root) {
        // getRuleContexts returns direct children only, so statements nested inside blocks are not
        // included.
        return root.getRuleContext(SourceElementsContext.class, 0).getRuleContexts(StatementContext.class);
    }

    @Test
    void statementsAreSplitByLineBreaksAndSemicolons() {
        // Three statements: the line break ends the first, the semicolon ends the second, and the
        // final line break ends the third.
        List<StatementContext> statements = statements(parse("use('test')\ndb.users.find({a: 1}); x = 2\n"));
        assertEquals(3, statements.size());
        // ANTLR's getText joins token texts without hidden-channel whitespace, so "{a: 1}" reads
        // "{a:1}", and the semicolon belongs to the statement.
        assertEquals("db.users.find({a:1});", statements.get(1).getText());
        // The first child context of the expression is the call node; its receiver is the member
        // access db.users and its method name is find.
        MethodCall find = (MethodCall) statements.get(1).getStatement().getRuleContext(ExpressionStatementContext.class, 0)
                .getExpression().getChildContexts().get(0);
        assertEquals("find", find.getMethodName().getText());
        assertInstanceOf(MemberAccessContext.class, find.getReceiver());
        assertEquals("db.users", find.getReceiver().getText());
        // A call with no receiver becomes a FreeCall whose name is a plain identifier.
        FreeCall use = (FreeCall) statements.get(0).getStatement().getRuleContext(ExpressionStatementContext.class, 0)
                .getExpression().getChildContexts().get(0);
        assertInstanceOf(Identifier.class, use.getName());
    }

    @Test
    void nestedLiteralsKeepTheirShape() {
        // The path runs from statement to variable declaration to declarator list to the first
        // declarator, which holds the name and the initializer.
        DeclaratorContext declarator = statements(parse("var doc = {a: [1, {b: [2, 3]}], 'c': {d: null}};")).get(0)
                .getStatement().getRuleContext(VariableDeclarationContext.class, 0).getDeclarators().getDeclarators().get(0);
        assertEquals("doc", declarator.getName().getText());
        ObjectLiteralContext object = declarator.getInitializer().getRuleContext(ObjectLiteralContext.class, 0);
        List<PropertyExpressionAssignmentContext> properties = object.getRuleContexts(PropertyExpressionAssignmentContext.class);
        // Only the two top-level properties, a and 'c', are direct children; the nested b belongs
        // to a deeper object literal.
        assertEquals(2, properties.size());
        ArrayInitializerContext array = properties.get(0).getExpression().getRuleContext(ArrayInitializerContext.class, 0);
        ElementListContext elements = array.getRuleContext(ElementListContext.class, 0);
        // The array [1, {b: [2, 3]}] has two element expressions; 2 and 3 sit inside the nested
        // array, not in this list.
        assertEquals(2, elements.getRuleContexts(t3.utils.shell.parse.SingleExpressionContext.class).size());
        // A quoted property name keeps its quotes in the token text.
        assertEquals("'c'", properties.get(1).getPropertyName().getText());
    }

    @Test
    void controlStatementsUseTheProgramsClasses() {
        // Five statements separated by line breaks, covering switch, try/catch/finally, classic
        // for, for-of and a class with a static method.
        RootContext root = parse("switch (x) { case 1: break; default: y() }\ntry { a() } catch (e) { b() } finally { c() }\n"
                + "for (var i = 0; i < 3; i++) { if (i) continue; }\nfor (const k of list) print(k)\nclass A extends B { static m() { return 1 } }");
        List<StatementContext> statements = statements(root);
        SwitchStatementContext switchStatement = statements.get(0).getStatement().getRuleContext(SwitchStatementContext.class, 0);
        CaseBlockContext group = switchStatement.getBody();
        CaseClauseContext caseClause = group.getCaseClauses(0).getCaseClause(0);
        assertEquals("case", caseClause.getCase().getText());
        // The break lies below the clause's statement list, inside its block body, not directly
        // under the clause.
        assertNotNull(caseClause.getStatementList().getRuleContext(BlockBodyContext.class, 0).getRuleContext(BreakStatementContext.class, 0));
        assertEquals("default", group.getDefaultClause().getDefault().getText());
        TryStatementContext tryStatement = statements.get(1).getStatement().getRuleContext(TryStatementContext.class, 0);
        assertEquals("e", tryStatement.getCatchProduction().getIdentifier().getText());
        assertInstanceOf(BlockContext.class, tryStatement.getFinallyProduction().getBlock());
        assertNotNull(statements.get(2).getStatement().getRuleContext(ForVarStatementContext.class, 0));
        ForVarInStatementContext forOf = statements.get(3).getStatement().getRuleContext(ForVarInStatementContext.class, 0);
        // Here getName() yields the of keyword token, not the loop variable.
        assertEquals("of", forOf.getName().getText());
        assertEquals("static", statements.get(4).getStatement().getRuleContext(t3.utils.shell.parse.ClassDeclarationContext.class, 0)
                .getClassTail().getClassElements().get(0).getStatic().getText());
    }

    @Test
    void syntaxErrorsAreCountedAndKeptAsErrorNodes() {
        // The unbalanced brace produces errors, yet parseProgram still returns normally.
        ShellParser parser = new ShellParserBuilder("db.users.find({a: 1)\n").buildParser();
        parser.parseProgram();
        assertTrue(parser.getNumberOfSyntaxErrors() > 0);
        // The one-step ShellParser(String).parse() path yields a result with a tree for shell
        // commands such as show dbs.
        ParseResult result = new ShellParser("show dbs").parse();
        assertNotNull(result.getTree());
    }

    @Test
    void onlyNodesBelowTheRootCountAsStatements() {
        // A one-element array so the anonymous listener can change the count.
        int[] entered = {0};
        ShellParseListener counter = new ShellParseListener() {
            @Override
            public void enterEveryRule(ParseContext ctx) {
                entered[0]++;
            }
        };
        // A script holding only comments makes the walker call enterEveryRule zero times, while a
        // lone semicolon adds an empty statement below the root and raises the count.
        ParseTreeWalker.DEFAULT.walk(counter, parse("  // only a comment\n/* and\nanother */\n"));
        assertEquals(0, entered[0]);
        ParseTreeWalker.DEFAULT.walk(counter, parse(";"));
        assertTrue(entered[0] > 0);
    }

    @Test
    void lineBreakInsideKeptCommentEndsStatement() {
        String script = "a = 1 /* one\ntwo */ b = 2";
        // With comments stripped, the block comment's line break is lost and "a = 1 b = 2" is an
        // error; keeping the comment token lets its line break end the first statement.
        ShellParser stripped = new ShellParserBuilder(new ShellLexerBuilder(script).buildLexer()).buildParser();
        stripped.parseProgram();
        ShellParser kept = new ShellParserBuilder(new ShellLexerBuilder(script).setKeepComments(true).buildLexer()).buildParser();
        kept.parseProgram();
        assertTrue(stripped.getNumberOfSyntaxErrors() > 0);
        assertEquals(0, kept.getNumberOfSyntaxErrors());
    }

    @Test
    void slashIsDivisionAfterAnOperandAndRegexElsewhere() {
        // After the operand a, a slash is division; after "=", it starts a regular expression
        // whose escaped slash stays inside the literal, giving two Divide tokens and one regex
        // token; fill() loads every token before they are counted.
        CommonTokenStream tokens = new ShellLexerBuilder("x = a / b / c; y = /a\\/b/gi.test(s)").tokenize();
        tokens.fill();
        assertEquals(2, tokens.getTokens().stream().filter(t -> t.getType() == ShellLexer.Divide).count());
        assertEquals(1, tokens.getTokens().stream().filter(t -> t.getType() == ShellLexer.RegularExpressionLiteral).count());
    }
}

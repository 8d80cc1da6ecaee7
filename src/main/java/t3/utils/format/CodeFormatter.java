/*
 * Turns source text into a fixed layout by parsing it and walking the parse tree once, appending
 * text to one buffer. formatWithOptions lexes and parses the text, then hands the root to a fresh
 * instance. The visit overrides grouped at the end route each rule context they cover to a
 * matching format method. Those methods share the output buffer and the indentLevel counter:
 * openBlock and closeBlock move the level, and each statement ends at once with a semicolon and a
 * line break at the current indent. Whitespace written early is taken back later by
 * trimIndentSpaces or trimTrailingWhitespace, so the order of append and trim calls inside each
 * method decides where braces and keywords land. After the walk, trimBeforeClosers strips the
 * whitespace left at the end.
 */
package t3.utils.format;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.lang.parse.IdentifierNameContext;
import t3.utils.shell.parse.ExpressionSequenceContext;
import t3.utils.shell.lang.parse.ArgumentListContext;
import t3.utils.shell.lang.parse.ComputedPropertyExpressionAssignmentContext;
import t3.utils.shell.lang.parse.ArrayInitializerContext;
import t3.utils.shell.parse.CatchProductionContext;
import t3.utils.shell.lang.parse.AssignmentChainContext;
import t3.utils.shell.lang.parse.BlockBodyContext;
import t3.utils.shell.parse.BlockContext;
import t3.utils.shell.parse.StatementListContext;
import t3.utils.shell.lang.parse.PropertySetterContext;
import t3.utils.shell.lang.parse.TryStatementContext;
import t3.utils.shell.lang.parse.DefaultCaseContext;
import t3.utils.shell.lang.parse.NewExpressionContext;
import t3.utils.shell.lang.parse.FunctionDeclarationContext;
import t3.utils.shell.lang.parse.DeclaratorContext;
import t3.utils.shell.lang.parse.DeclaratorListContext;
import t3.utils.shell.lang.parse.GeneratorMethodContext;
import t3.utils.shell.lang.parse.DelimitedSequenceContext;
import t3.utils.shell.lang.parse.LiteralContext;
import t3.utils.shell.lang.parse.ForVarInStatementContext;
import t3.utils.shell.lang.parse.LastArgumentContext;
import t3.utils.shell.lang.parse.ExportableContext;
import t3.utils.shell.lang.parse.ExpressionListContext;
import t3.utils.shell.lang.parse.ExpressionStatementContext;
import t3.utils.shell.lang.parse.PropertyShorthandContext;
import t3.utils.shell.lang.parse.DoStatementContext;
import t3.utils.shell.lang.parse.ForInStatementContext;
import t3.utils.shell.lang.parse.ForStatementContext;
import t3.utils.shell.lang.parse.ForVarStatementContext;
import t3.utils.shell.lang.parse.ShellParseBaseVisitor;
import t3.utils.shell.parse.CaseBlockContext;
import t3.utils.shell.lang.parse.NumericLiteralContext;
import t3.utils.shell.lang.parse.IfElseContext;
import t3.utils.shell.lang.parse.FormalParameterArgContext;
import t3.utils.shell.lang.parse.DebuggerStatementContext;
import t3.utils.shell.lang.parse.ReturnStatementContext;
import t3.utils.shell.parse.CaseClauseContext;
import t3.utils.shell.lang.parse.WhileStatementContext;
import t3.utils.shell.lang.parse.LabeledStatementContext;
import t3.utils.shell.lang.parse.ArrowFunctionContext;
import t3.utils.shell.lang.parse.ElementListContext;
import t3.utils.shell.lang.parse.LiteralNodeContext;
import t3.utils.shell.lang.parse.PropertyExpressionAssignmentContext;
import t3.utils.shell.lang.parse.MethodContext;
import t3.utils.shell.lang.parse.FunctionExpressionContext;
import t3.utils.shell.lang.parse.ReservedWordContext;
import t3.utils.shell.lang.parse.PropertyGetterContext;
import t3.utils.shell.lang.parse.OperatorChainContext;
import t3.utils.shell.lang.parse.ThrowStatementContext;
import t3.utils.shell.lang.parse.ParameterListContext;
import t3.utils.shell.lang.parse.SwitchStatementContext;
import t3.utils.shell.parse.ClassExpressionContext;
import t3.utils.shell.lang.parse.ParenthesizedExpressionContext;
import t3.utils.shell.lang.parse.ThisOrSuperContext;
import t3.utils.shell.lang.parse.LastElementContext;
import t3.utils.shell.lang.parse.ArrowFunctionParametersContext;
import t3.utils.shell.lang.parse.ArrowFunctionBodyContext;
import t3.utils.shell.lang.parse.RootContext;
import t3.utils.shell.lang.parse.SetterContext;
import t3.utils.shell.lang.parse.SemicolonContext;
import t3.utils.shell.lang.parse.ShellLexerBuilder;
import t3.utils.shell.lang.parse.ShellParser;
import t3.utils.shell.parse.ClassDeclarationContext;
import t3.utils.shell.lang.parse.ObjectLiteralContext;
import t3.utils.shell.lang.parse.UnaryExpressionContext;
import t3.utils.shell.lang.parse.ClassBodyContext;
import t3.utils.shell.lang.parse.KeywordContext;
import t3.utils.shell.lang.parse.WithStatementContext;
import t3.utils.shell.lang.parse.TernaryContext;
import t3.utils.shell.parse.BreakStatementContext;
import org.antlr.v4.runtime.TokenStream;
import t3.utils.shell.lang.parse.AssignmentOperatorContext;
import t3.utils.shell.lang.parse.GetterContext;
import t3.utils.shell.lang.parse.ContinueStatementContext;
import t3.utils.shell.lang.parse.FinallyProductionContext;
import t3.utils.shell.lang.parse.EmptyStatementContext;
import t3.utils.shell.parse.ClassElementContext;
import t3.utils.shell.lang.parse.LastFormalParameterArgContext;
import t3.utils.shell.lang.parse.VariableDeclarationContext;

/**
 * Re-prints parsed source in a canonical layout.
 *
 * <p>The output depends only on the parse tree, not on how the source was
 * originally spaced. Each nesting level is indented by two spaces, and
 * statement bodies that are not already blocks are wrapped in braces.
 */
public class CodeFormatter extends ShellParseBaseVisitor {
    /**
     * The number of characters of indentation applied per level.
     */
    private static final int INDENT_WIDTH = 2;

    /**
     * Shared buffer that every format method appends to in tree order; the instance helpers only
     * append to it or delete characters from its end.
     */
    private final StringBuilder output = new StringBuilder();
    /**
     * Current nesting depth, read by newlineIndent for each line break. openBlock raises it and
     * closeBlock lowers it, so each openBlock needs exactly one matching closeBlock or every later
     * line is indented wrongly.
     */
    private int indentLevel;

    /**
     * Formats the given source; the lexer does not keep comments.
     *
     * @param source the source text to format
     * @return the formatted source
     */
    public static String format(String source) {
        // Convenience entry that fixes keepComments to false; all formatting goes through
        // formatWithOptions.
        return formatWithOptions(source, /* keepComments= */ false);
    }

    /**
     * Formats the given source.
     *
     * @param source  the source text to format
     * @param keepComments whether the lexer keeps comments
     * @return the formatted source
     */
    public static String formatWithOptions(String source, boolean keepComments) {
        // Only the lexer takes the keepComments option; nothing after tokenizing reads it.
        TokenStream stream = new ShellLexerBuilder(source).setKeepComments(keepComments).tokenize();
        // parse() builds the tree and root() selects the top rule context the walk starts from; if
        // the walk reaches an error node, visitErrorNode throws, so no partial text is returned.
        RootContext tree = new ShellParser(stream).parse().root();

        // A new instance for each call, because output and indentLevel carry state through the
        // walk and a reused instance would append to earlier results.
        CodeFormatter formatter = new CodeFormatter();
        // visit dispatches through the overrides below, which drive the whole walk and fill
        // output; the returned value is not used.
        formatter.visit(tree);

        // The same builder the walk filled, trimmed in place rather than copied.
        StringBuilder builder = formatter.output;
        // The walk usually leaves the line break and indent written after the last statement or
        // brace at the end of the text; this removes them.
        trimBeforeClosers(builder);
        return builder.toString();
    }

    /**
     * Removes the whitespace at the end of the text, including whitespace
     * between trailing closing characters ({@code ;}, {@code ]}, {@code )}
     * and <code>}</code>). The closing characters themselves are kept.
     *
     * @param builder the formatted text to clean up
     */
    static void trimBeforeClosers(StringBuilder builder) {
        // Characters that may sit among the trailing whitespace without ending the trim.
        String closers = ";])}";
        // Walking backward means deleteCharAt only shifts characters already examined, so the
        // index stays valid. Trace on "f();\n}\n  ": the two spaces and both line breaks go, '}',
        // ';' and ')' stay, and '(' stops the walk, leaving "f();}". An empty builder skips the
        // loop, and text with no trailing whitespace is left as it is.
        for (int index = builder.length() - 1; index >= 0; index--) {
            char next = builder.charAt(index);
            if (closers.indexOf(next) >= 0) {
                // Closing characters stay; keep walking backward past them.
            } else if (Character.isWhitespace(next)) {
                // Whitespace between two kept closers is removed too, so a trailing "}\n}"
                // collapses to "}}".
                builder.deleteCharAt(index);
            } else {
                // Hit visible content: stop trimming.
                return;
            }
        }
    }

    /**
     * Formats the given parse tree (or subtree).
     *
     * @param tree the parse tree to format
     * @return the formatted source for the tree
     */
    protected static String formatTree(ParseTree tree) {
        // Unlike formatWithOptions, this skips trimBeforeClosers, so the text keeps the trailing
        // break and indent the last printer wrote; a lone expression statement, for instance, ends
        // in ";\n". It works on any subtree and starts from indent level 0.
        CodeFormatter formatter = new CodeFormatter();
        formatter.visit(tree);
        return formatter.output.toString();
    }

    /**
     * Private so that instances come only from the static entry points, each starting with an
     * empty buffer and indent level 0.
     */
    private CodeFormatter() {
    }

    /**
     * Every line break except formatElementList's bare '\n' goes through here, so the indent
     * matches indentLevel at the moment the break is written, not when the next line's text
     * arrives.
     */
    private void newlineIndent() {
        output.append('\n');
        // For example, level 3 gives 6 spaces.
        int spaces = indentLevel * INDENT_WIDTH;
        for (int index = 0; index < spaces; index++) {
            output.append(' ');
        }
    }

    /**
     * Used by closeBlock. After a statement's newlineIndent at depth n the buffer ends in 2n
     * spaces; closeBlock lowers the level first, and removing 2 spaces leaves the 2(n-1) spaces of
     * the outer level, so the brace lines up with the line that opened it. If the buffer ends in
     * anything other than a space, nothing is removed.
     */
    private void trimIndentSpaces() {
        // The indentation is composed entirely of spaces, so remove up to one
        // indent worth of trailing spaces.
        for (int index = 0; output.length() > 0 && index < INDENT_WIDTH; index++) {
            // Stopping at the first non-space keeps a line break or visible text from being eaten
            // when fewer than two spaces trail.
            if (output.charAt(output.length() - 1) != ' ') {
                break;
            }
            output.deleteCharAt(output.length() - 1);
        }
    }

    /**
     * Removes all trailing spaces and line breaks, not just one indent. Callers use it to pull the
     * next token back onto the line of a closing brace, then write a fresh newlineIndent or a
     * single space themselves.
     */
    private void trimTrailingWhitespace() {
        while (output.length() > 0 && Character.isWhitespace(output.charAt(output.length() - 1))) {
            output.deleteCharAt(output.length() - 1);
        }
    }

    /**
     * The level rises before the break, so the first line inside the brace is already one step
     * deeper; at level 0 this writes "{\n  ".
     */
    private void openBlock() {
        indentLevel++;
        output.append('{');
        newlineIndent();
    }

    /**
     * Lowering the level before trimming matches the spaces removed to one indent step. After an
     * empty body the buffer ends in "{\n  ", so the result is "{\n}".
     */
    private void closeBlock() {
        indentLevel--;
        trimIndentSpaces();
        output.append('}');
    }

    /**
     * Used for loop, with and else bodies, which end with a line break so the next statement
     * starts on a fresh line.
     */
    private Void formatBlock(BlockBodyContext block) {
        return formatBlockWithBreak(block, /* needsIndent=*/ true);
    }

    /**
     * needsIndent false leaves the buffer right after the closing brace so a caller can continue
     * the line, as formatIfElse does with else and formatDoStatement does with while. For a
     * non-block body y(); at level 0: openBlock writes "{\n  ", the statement adds "y();\n  ",
     * closeBlock trims to "y();\n}", then the optional break follows.
     */
    private Void formatBlockWithBreak(BlockBodyContext block, boolean needsIndent) {
        // A statement that is already a block brings its own braces.
        boolean isBlock = block.getBlock() != null;
        if (!isBlock) {
            openBlock();
        }
        // When the statement is a block, visiting it reaches visitBlock and formatBody, which
        // print the braces and move the level; otherwise the statement lands inside the braces
        // opened above.
        visitBlockBody(block);
        if (!isBlock) {
            closeBlock();
        }
        if (needsIndent) {
            newlineIndent();
        }
        return null;
    }

    /**
     * A space goes between every pair of children, punctuation included, so children a, + and b
     * print "a + b". Child 0 is visited without a check, so the context needs at least one child.
     */
    private Void formatChildren(ParserRuleContext context) {
        // Prints the children separated by single spaces.
        visit(context.getChild(0));
        for (int index = 1; index < context.getChildCount(); index++) {
            output.append(' ');
            visit(context.getChild(index));
        }
        return null;
    }

    /**
     * Prints a braced statement list, and an absent list gives "{\n}" at level 0. Both visitBlock
     * and the try, catch and finally printers send blocks here; no break is written after "}",
     * which is left to the caller.
     */
    public Void formatBody(BlockContext block) {
        openBlock();
        StatementListContext body = block.getBody();
        if (body != null) {
            visitStatementList(body);
        }
        closeBlock();
        return null;
    }

    /**
     * Prints the modifier, a space, then the declarators, for example "var a = 1, b;", followed by
     * the statement's line break.
     */
    public Void formatVariableDeclaration(VariableDeclarationContext decl) {
        visitVarModifier(decl.getVarModifier());
        output.append(' ');
        formatDeclaratorList(decl.getDeclarators());
        formatSemicolonStatement(decl.getEos());
        return null;
    }

    /**
     * The declarators in a `DeclaratorListContext` are separated with `", "`.
     */
    public Void formatDeclaratorList(DeclaratorListContext list) {
        // Declarator 0 is read without a size check, so the list must hold at least one entry;
        // with a single declarator no separator is written.
        List<DeclaratorContext> declarators = list.getDeclarators();
        formatDeclarator(declarators.get(0));
        for (int index = 1; index < declarators.size(); index++) {
            output.append(", ");
            formatDeclarator(declarators.get(index));
        }
        return null;
    }

    /**
     * At most one target form is printed, tried in the order name, array initializer, pattern; if
     * none is set, nothing comes before the optional " = " initializer.
     */
    public Void formatDeclarator(DeclaratorContext declarator) {
        if (declarator.getName() != null) {
            formatTerminal(declarator.getName());
        } else if (declarator.getArrayInitializer() != null) {
            visit(declarator.getArrayInitializer());
        } else if (declarator.getPattern() != null) {
            visit(declarator.getPattern());
        }
        if (declarator.getInitializer() != null) {
            output.append(" = ");
            visit(declarator.getInitializer());
        }
        return null;
    }

    /**
     * Printed at the current indent level; the semicolon and line break come from
     * formatSemicolonStatement.
     */
    public Void formatExpressionStatement(ExpressionStatementContext stmt) {
        visit(stmt.getExpression());
        // However the source ended the statement, formatSemicolonStatement writes ';' and a break.
        formatSemicolonStatement(stmt.getEos());
        return null;
    }

    /**
     * The export keyword is written as a fixed string with one trailing space, then the wrapped
     * statement is visited as usual.
     */
    public Void formatExportable(ExportableContext node) {
        if (node.getExportKeyword() != null) {
            output.append("export");
            output.append(" ");
        }
        visit(node.getStatement());
        return null;
    }

    /**
     * Only the then branch is printed without a trailing break, so that " else" can follow its
     * closing brace on the same line; without an else, the break is written here instead. For
     * example, "if (a) b(); else c();" at level 0 becomes "if (a) {\n  b();\n} else {\n
     * c();\n}\n".
     */
    public Void formatIfElse(IfElseContext node) {
        formatTerminal(node.getKeyword());
        output.append(" (");
        formatExpressionList(node.getExpressionSequence());
        output.append(") ");
        formatBlockWithBreak(node.getBranch(0), /* needsIndent= */ false);

        BlockBodyContext falseClause = node.getBranch(1);
        if (falseClause == null) {
            newlineIndent();
        } else {
            output.append(' ');
            formatTerminal(node.getElseKeyword());
            output.append(' ');
            formatBlock(falseClause);
        }
        return null;
    }

    /**
     * The body is printed without its trailing break and any whitespace after it is cleared, so
     * "while" lands one space after "}". For example, "do x(); while (a);" gives "do {\n  x();\n}
     * while (a);" and a break.
     */
    public Void formatDoStatement(DoStatementContext node) {
        formatTerminal(node.getKeyword());

        output.append(' ');
        formatBlockWithBreak(node.getStatement(), /* needsIndent= */ false);
        trimTrailingWhitespace();

        output.append(' ');
        formatTerminal(node.getWhileKeyword());
        output.append(" (");
        formatExpressionList(node.getExpressionSequence());
        output.append(')');
        formatSemicolonStatement(node.getEos());
        return null;
    }

    /**
     * For example, "while (a) b();" at level 0 prints "while (a) {\n  b();\n}" and a break,
     * through formatBlock.
     */
    public Void formatWhileStatement(WhileStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(" (");
        formatExpressionList(node.getExpressionSequence());
        output.append(") ");
        formatBlock(node.getStatement());
        return null;
    }

    /**
     * Only the expressions and separator tokens inside the parentheses are
     * printed.
     */
    public Void formatForStatement(ForStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(" (");

        // At most children 2 through 6 are scanned, capped by the child count. Only expression
        // lists and semicolons among them print, and every other child is skipped. Each semicolon
        // gets a following space, so three clauses print as "for (A; B; C) " and all-empty clauses
        // as "for (; ; ) ".
        for (int index = 2; index < Math.min(7, node.getChildCount()); index++) {
            ParseTree child = node.getChild(index);
            if (child instanceof ExpressionListContext) {
                formatExpressionList((ExpressionListContext) child);
            } else if (child instanceof TerminalNode
                    && ((TerminalNode) child).getSymbol().getType() == ShellParser.SemiColon) {
                // The semicolons separate the header clauses.
                formatTerminal((TerminalNode) child);
                output.append(' ');
            }
        }

        output.append(") ");
        formatBlock(node.getStatement());
        return null;
    }

    /**
     * Same header scheme as formatForStatement, with the modifier and declarators printed first;
     * the scan then covers at most children 4 through 7, so a declarator list plus two clauses
     * prints as "for (var i = 0; B; C) ".
     */
    public Void formatForVarStatement(ForVarStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(" (");

        visitVarModifier(node.getVarModifier());
        output.append(' ');
        formatDeclaratorList(node.getDeclarators());

        for (int index = 4; index < Math.min(8, node.getChildCount()); index++) {
            ParseTree child = node.getChild(index);
            if (child instanceof ExpressionListContext) {
                formatExpressionList((ExpressionListContext) child);
            } else if (child instanceof TerminalNode
                    && ((TerminalNode) child).getSymbol().getType() == ShellParser.SemiColon) {
                // The semicolons separate the header clauses.
                formatTerminal((TerminalNode) child);
                output.append(' ');
            }
        }

        output.append(") ");
        formatBlock(node.getStatement());
        return null;
    }

    /**
     * The initializer is visited as it stands, then the in or of token, then the iterated
     * expressions; "for (x in o) f();" prints "for (x in o) {\n  f();\n}" and a break.
     */
    public Void formatForInStatement(ForInStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(" (");
        visit(node.getInitializer());
        output.append(' ');

        // The in keyword takes precedence over the of word. Exactly one of them is
        // printed between the initializer and the arguments.
        if (node.getIn() != null) {
            formatTerminal(node.getIn());
        } else {
            formatTerminal(node.getName());
        }
        output.append(' ');

        formatExpressionList(node.getExpressionSequence());
        output.append(") ");
        formatBlock(node.getStatement());
        return null;
    }

    /**
     * Like formatForInStatement, but the left side is a modifier plus one declarator, so the
     * modifier is kept, as in "for (var k of list) ".
     */
    public Void formatForVarInStatement(ForVarInStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(" (");
        visitVarModifier(node.getVarModifier());
        output.append(' ');
        formatDeclarator(node.getDeclarator());
        output.append(' ');

        // The same choice between in and of as in formatForInStatement.
        if (node.getIn() != null) {
            formatTerminal(node.getIn());
        } else {
            formatTerminal(node.getName());
        }
        output.append(' ');

        formatExpressionList(node.getExpressionSequence());
        output.append(") ");
        formatBlock(node.getStatement());
        return null;
    }

    /**
     * The optional label follows after one space; both "continue outer;" and a bare "continue;"
     * end with the statement's line break.
     */
    public Void formatContinueStatement(ContinueStatementContext node) {
        formatTerminal(node.getKeyword());
        TerminalNode name = node.getName();
        if (name != null) {
            output.append(' ');
            formatTerminal(name);
        }
        formatSemicolonStatement(node.getEos());
        return null;
    }

    /**
     * Same shape as formatContinueStatement, using this node's own accessors for the keyword and
     * the label.
     */
    public Void formatBreakStatement(BreakStatementContext node) {
        formatTerminal(node.getBreak());
        TerminalNode name = node.getIdentifier();
        if (name != null) {
            output.append(' ');
            formatTerminal(name);
        }
        formatSemicolonStatement(node.getEos());
        return null;
    }

    /**
     * The space is written only when there is an expression, so a bare return prints "return;"
     * rather than "return ;".
     */
    public Void formatReturnStatement(ReturnStatementContext node) {
        formatTerminal(node.getKeyword());
        
        ExpressionListContext args = node.getExpressionSequence();
        if (args != null) {
            output.append(' ');
            formatExpressionList(args);
        }
        
        formatSemicolonStatement(node.getEos());
        return null;
    }

    /**
     * Same layout as formatWhileStatement.
     */
    public Void formatWithStatement(WithStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(" (");
        formatExpressionList(node.getExpressionSequence());
        output.append(") ");
        formatBlock(node.getStatement());
        return null;
    }

    /**
     * The case block prints its own braces and trailing break, so nothing is written after it
     * here.
     */
    public Void formatSwitchStatement(SwitchStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(" (");
        formatExpressionList(node.getExpressionSequence());
        output.append(") ");
        formatCaseBlock(node.getBody());
        return null;
    }

    /**
     * Children 1 through count - 2 are visited, skipping the first and last child; the printed
     * braces come from openBlock and closeBlock. Case labels sit one level inside the brace, and
     * each clause ends with a break at that level, which closeBlock trims back before "}". The
     * trim after closeBlock finds no whitespace behind "}", and the final break lets the next
     * statement start on its own line.
     */
    public Void formatCaseBlock(CaseBlockContext caseBlock) {
        openBlock();
        for (int index = 1; index < caseBlock.getChildCount() - 1; index++) {
            visit(caseBlock.getChild(index));
        }
        closeBlock();
        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    /**
     * Statements follow the label on the same line and stay at the label's indent, since no
     * openBlock is used. The final trim removes the break the last statement wrote, or the space
     * after ':' for an empty body, then writes one break at the current level. For example, "case
     * 1: a(); b();" inside a switch at level 0 gives "case 1: a();\n  b();\n  ".
     */
    public Void formatCaseClause(CaseClauseContext clause) {
        formatTerminal(clause.getCase());
        output.append(' ');
        formatExpressionList(clause.getExpressionSequence());
        output.append(": ");

        StatementListContext body = clause.getStatementList();
        if (body != null) {
            visitStatementList(body);
        }

        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    /**
     * Same layout as formatCaseClause without an expression: the keyword, ':', then the statements
     * on the same line.
     */
    public Void formatDefaultClause(DefaultCaseContext node) {
        formatTerminal(node.getDefault());
        output.append(": ");

        StatementListContext body = node.getBody();
        if (body != null) {
            visitStatementList(body);
        }

        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    /**
     * The label and ": " come before the statement, which goes through visitBlockBody with no
     * braces added here, so a labelled loop reads "outer: for (...) {".
     */
    public Void formatLabeledStatement(LabeledStatementContext node) {
        formatTerminal(node.getName());
        output.append(": ");
        visitBlockBody(node.getStatement());
        return null;
    }

    /**
     * Unlike return, the space and the expression list are always written here.
     */
    public Void formatThrowStatement(ThrowStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(' ');
        formatExpressionList(node.getExpressionSequence());
        formatSemicolonStatement(node.getEos());
        return null;
    }

    /**
     * Each clause body is followed by a break that the next clause's printer trims off again, so
     * the statement reads "try {\n...\n} catch (e) {\n...\n} finally {\n...\n}" with one break at
     * the end.
     */
    public Void formatTryStatement(TryStatementContext node) {
        formatTerminal(node.getKeyword());
        output.append(' ');
        formatBody(node.getBlock());
        trimTrailingWhitespace();
        newlineIndent();

        CatchProductionContext catchProduction = node.getCatchProduction();
        if (catchProduction != null) {
            // formatCatchProduction trims that newline again, so the clause continues on the
            // closing-brace line.
            formatCatchProduction(catchProduction);
        }

        FinallyProductionContext finallyProduction = node.getFinallyProduction();
        if (finallyProduction != null) {
            formatFinallyProduction(finallyProduction);
        }
        return null;
    }

    /**
     * Expects the output to end with the break written after the preceding try body; trimming it
     * first puts " catch" right after "}". Only a single identifier is printed between the
     * parentheses.
     */
    public Void formatCatchProduction(CatchProductionContext node) {
        trimTrailingWhitespace();
        output.append(' ');
        formatTerminal(node.getCatch());
        output.append(" (");
        formatTerminal(node.getIdentifier());
        output.append(") ");
        formatBody(node.getBlock());
        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    /**
     * Ends with its own break, which serves as the break after the whole try statement when a
     * finally clause is present.
     */
    public Void formatFinallyProduction(FinallyProductionContext node) {
        // Like formatCatchProduction, this pulls the finally clause back onto the line of the previous
        // closing brace.
        trimTrailingWhitespace();
        output.append(' ');
        formatTerminal(node.getKeyword());
        output.append(' ');
        formatBody(node.getBlock());
        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    /**
     * Prints the keyword directly followed by ';' and a break, as in "debugger;".
     */
    public Void formatDebuggerStatement(DebuggerStatementContext node) {
        formatTerminal(node.getKeyword());
        formatSemicolonStatement(node.getEos());
        return null;
    }

    /**
     * Prints the keyword, the name and a space, then the tail through visit.
     */
    public Void formatClassDeclaration(ClassDeclarationContext node) {
        formatTerminal(node.getClassKeyword());
        output.append(' ');
        formatTerminal(node.getIdentifier());
        output.append(' ');
        if (node.getClassTail() != null) {
            visit(node.getClassTail());
        }
        return null;
    }

    /**
     * An optional keyword clause comes first as keyword, space and expression. The members follow
     * inside one indented block, each printed by formatClassElement; since each member ends with
     * its own break at member level, the trim in closeBlock lines "}" up with the class line.
     */
    public Void formatClassTail(ClassBodyContext node) {
        if (node.getKeyword() != null) {
            formatTerminal(node.getKeyword());
            output.append(' ');
            visit(node.getExpression());
        }

        openBlock();
        for (ClassElementContext element : node.getClassElements()) {
            formatClassElement(element);
        }
        closeBlock();
        return null;
    }

    /**
     * A static modifier is printed with one trailing space before the member itself.
     */
    public Void formatClassElement(ClassElementContext node) {
        if (node.getStatic() != null) {
            formatTerminal(node.getStatic());
            output.append(' ');
        }
        visit(node.getMethodDefinition());
        return null;
    }

    /**
     * Each printed branch ends like formatFunctionDeclaration, with "}" and a single break at the
     * current level, so consecutive members stack one per line. For example, member m(a) with body
     * return a; at level 1 prints "m(a) {\n    return a;\n  }\n  ".
     */
    public Void formatMethod(MethodContext node) {
        // Only the first non-null among property name, getter, setter and generator is formatted.
        // A setter gets no parameter list here, because its own node supplies whatever precedes
        // the brace.
        if (node.getPropertyName() != null) {
            visitPropertyName(node.getPropertyName());
            output.append('(');
            if (node.getParameterList() != null) {
                formatParameterList(node.getParameterList());
            }
            output.append(')');
            output.append(' ');
            openBlock();
            visitFunctionBody(node.getBody());
            closeBlock();
            trimTrailingWhitespace();
            newlineIndent();
        } else if (node.getGetter() != null) {
            visit(node.getGetter());
            output.append('(');
            if (node.getParameterList() != null) {
                formatParameterList(node.getParameterList());
            }
            output.append(')');
            output.append(' ');
            openBlock();
            visitFunctionBody(node.getBody());
            closeBlock();
            trimTrailingWhitespace();
            newlineIndent();
        } else if (node.getSetter() != null) {
            visit(node.getSetter());
            openBlock();
            visitFunctionBody(node.getBody());
            closeBlock();
            trimTrailingWhitespace();
            newlineIndent();
        } else if (node.getGeneratorMethod() != null) {
            visit(node.getGeneratorMethod());
        }
        return null;
    }

    /**
     * Defers to the base visitor's visitGeneratorMethod; any child it visits is still dispatched
     * through the overrides in this class.
     */
    public Void formatGeneratorMethod(GeneratorMethodContext node) {
        return (Void) super.visitGeneratorMethod(node);
    }

    /**
     * For example, "function f(a){return a}" at level 0 prints "function f(a) {\n  return
     * a;\n}\n": closeBlock trims the body's last break back, and the final break lets the next
     * statement start at the current level.
     */
    public Void formatFunctionDeclaration(FunctionDeclarationContext node) {
        formatTerminal(node.getKeyword());
        output.append(' ');
        formatTerminal(node.getName());
        output.append('(');

        ParameterListContext params = node.getParameterList();
        if (params != null) {
            formatParameterList(params);
        }
        output.append(") ");

        openBlock();
        visitFunctionBody(node.getBody());
        closeBlock();
        trimTrailingWhitespace();
        newlineIndent();
        return null;
    }

    /**
     * For example, plain a and b = 1 followed by a rest parameter rest print "a, b = 1, ...rest".
     * Each part is optional, and a list holding only a pattern prints it with no leading
     * separator.
     */
    public Void formatParameterList(ParameterListContext node) {
        boolean isFirst = true;
        // isFirst tracks whether a ", " separator is needed before the next item. The order is
        // plain parameters, then the vararg, then the array initializer, then the object pattern.
        for (FormalParameterArgContext param : node.getParameters()) {
            if (!isFirst) {
                output.append(", ");
            }
            formatTerminal(param.getName());
            if (param.getDefault() != null) {
                output.append(" = ");
                visit(param.getDefault());
            }
            isFirst = false;
        }
        if (node.getVararg() != null) {
            LastFormalParameterArgContext vararg = node.getVararg();
            if (!isFirst) {
                output.append(", ");
            }
            // The ellipsis and the name are appended with no space between them.
            formatTerminal(vararg.getEllipsis());
            formatTerminal(vararg.getName());
            isFirst = false;
        }
        if (node.getArrayInitializer() != null) {
            ArrayInitializerContext array = node.getArrayInitializer();
            if (!isFirst) {
                output.append(", ");
            }
            formatArrayInitializer(array);
            isFirst = false;
        }
        if (node.getPattern() != null) {
            ObjectLiteralContext pattern = node.getPattern();
            if (!isFirst) {
                output.append(", ");
            }
            formatObjectLiteral(pattern);
        }
        return null;
    }

    /**
     * Prints nothing: formatParameterList writes parameters from their name and default accessors,
     * so visiting one of these nodes on its own adds no text.
     */
    public Void formatFormalParameterArg(FormalParameterArgContext node) {
        return null;
    }

    /**
     * Defers to the base visitor; formatParameterList prints the rest parameter itself from its
     * ellipsis and name.
     */
    public Void formatLastFormalParameterArg(LastFormalParameterArgContext node) {
        return (Void) super.visitLastFormalParameterArg(node);
    }

    /**
     * Children 1 through count - 2 are printed between a literal "[" and "]", skipping the first
     * and last child. Commas get one following space and everything else goes through visit, so
     * elements a and b print "[a, b]". An element list child prints its own commas through
     * formatElementList, which follows them with a bare line break instead.
     */
    public Void formatArrayInitializer(ArrayInitializerContext node) {
        output.append('[');
        for (int index = 1; index < node.getChildCount() - 1; index++) {
            ParseTree child = node.getChild(index);
            // The commas separate the elements.
            if (child instanceof TerminalNode
                    && ((TerminalNode) child).getSymbol().getType() == ShellParser.Comma) {
                formatTerminal((TerminalNode) child);
                output.append(' ');
            } else {
                visit(child);
            }
        }
        output.append(']');
        return null;
    }

    /**
     * All children are printed, commas included; each comma is followed by '\n' with no indent
     * spaces, so elements a and b print "a,\nb".
     */
    public Void formatElementList(ElementListContext node) {
        for (int index = 0; index < node.getChildCount(); index++) {
            ParseTree child = node.getChild(index);
            if (child instanceof TerminalNode
                    && ((TerminalNode) child).getSymbol().getType() == ShellParser.Comma) {
                formatTerminal((TerminalNode) child);
                output.append('\n');
            } else {
                visit(child);
            }
        }
        return null;
    }

    /**
     * Spread element: the ellipsis and the name with no space between them, as in "...rest".
     */
    public Void formatLastElement(LastElementContext node) {
        formatTerminal(node.getEllipsis());
        formatTerminal(node.getName());
        return null;
    }

    /**
     * Members go inside an indented block. After the last member the buffer is trimmed and one
     * break at member level is written, so closeBlock can step it back. Members A and B at level 0
     * print "{\n  A, B\n}", and an empty literal prints "{\n}".
     */
    public Void formatObjectLiteral(ObjectLiteralContext node) {
        openBlock();
        for (int index = 1; index < node.getChildCount() - 1; index++) {
            ParseTree child = node.getChild(index);
            if (child instanceof TerminalNode
                    && ((TerminalNode) child).getSymbol().getType() == ShellParser.Comma) {
                formatTerminal((TerminalNode) child);
                output.append(' ');
            } else {
                visit(child);
            }
        }
        trimTrailingWhitespace();
        newlineIndent();
        closeBlock();
        return null;
    }

    public Void formatPropertyExpressionAssignment(PropertyExpressionAssignmentContext node) {
        visitPropertyName(node.getPropertyName());
        // The separator token at child 1 is copied as raw text with no surrounding spaces, so
        // name, separator and value print back to back.
        output.append(node.getChild(1).getText());
        visit(node.getExpression());
        return null;
    }

    /**
     * Prints "[key]:value" with no spaces, taking the key from child context 0 and the value from
     * child context 1.
     */
    public Void formatComputedPropertyExpressionAssignment(ComputedPropertyExpressionAssignmentContext node) {
        output.append('[');
        visit(node.getChildContext(0));
        output.append(']');
        output.append(':');
        visit(node.getChildContext(1));
        return null;
    }

    /**
     * Prints the getter, "() ", then its body block; no break follows "}", which leaves separators
     * to formatObjectLiteral.
     */
    public Void formatPropertyGetter(PropertyGetterContext node) {
        visit(node.getGetter());
        output.append("() ");
        openBlock();
        visitFunctionBody(node.getBody());
        closeBlock();
        return null;
    }

    /**
     * The parameter name is visited between the parentheses; as with the getter, nothing follows
     * the closing brace.
     */
    public Void formatPropertySetter(PropertySetterContext node) {
        visit(node.getSetter());
        output.append('(');
        visit(node.getName());
        output.append(") ");
        openBlock();
        visitFunctionBody(node.getBody());
        closeBlock();
        return null;
    }

    /**
     * Shorthand members print only their expression.
     */
    public Void formatPropertyShorthand(PropertyShorthandContext node) {
        visit(node.getExpression());
        return null;
    }

    /**
     * For example, expressions a and b plus a rest argument r print "(a, b, ...r)"; with no
     * arguments the result is "()".
     */
    public Void formatArgumentList(ArgumentListContext node) {
        output.append('(');
        boolean isFirst = true;

        // Arguments are joined by ", ". The rest parameter, if present, comes last, with its ellipsis
        // and name printed with no space between them.
        for (ExpressionSequenceContext arg : node.getChildContexts()) {
            if (!isFirst) {
                output.append(", ");
            }
            visit(arg);
            isFirst = false;
        }

        if (node.getRest() != null) {
            LastArgumentContext restContext = node.getRest();
            if (!isFirst) {
                output.append(", ");
            }
            formatTerminal(restContext.getEllipsis());
            formatTerminal(restContext.getName());
        }

        output.append(')');
        return null;
    }

    /**
     * Prints nothing: formatArgumentList writes the rest argument from its ellipsis and name
     * accessors, so visiting it directly adds no text.
     */
    public Void formatLastArgument(LastArgumentContext node) {
        return null;
    }

    /**
     * Entries are joined by ", ". Entry 0 is visited without a size check, so the list must not be
     * empty. Conditions, return values, case labels and loop headers all print through here.
     */
    public Void formatExpressionList(ExpressionListContext node) {
        List<? extends ParseTree> list = node.getChildContexts();
        visit(list.get(0));
        for (int index = 1; index < list.size(); index++) {
            output.append(", ");
            visit(list.get(index));
        }
        return null;
    }

    /**
     * Reads child contexts 0, 1 and 2 as condition, then value and else value, printed as "a ? b :
     * c".
     */
    public Void formatTernary(TernaryContext node) {
        List<? extends ParseTree> list = node.getChildContexts();
        visit(list.get(0));
        output.append(" ? ");
        visit(list.get(1));
        output.append(" : ");
        visit(list.get(2));
        return null;
    }

    /**
     * This and the thin wrappers that follow print every child separated by single spaces through
     * formatChildren.
     */
    public Void formatDelimitedSequence(DelimitedSequenceContext node) {
        return formatChildren(node);
    }

    public Void formatParenthesizedExpression(ParenthesizedExpressionContext node) {
        return formatChildren(node);
    }

    public Void formatEmptyStatement(EmptyStatementContext node) {
        return formatChildren(node);
    }

    /**
     * For example, an unnamed function with parameter a and body return a; at level 0 prints
     * "function(a) {\n  return a;\n}", and the rest of the enclosing expression continues on the
     * line of "}".
     */
    public Void formatFunctionExpression(FunctionExpressionContext node) {
        formatTerminal(node.getKeyword());
        if (node.getName() != null) {
            output.append(' ');
            formatTerminal(node.getName());
        }
        output.append('(');
        ParameterListContext params = node.getParameterList();
        if (params != null) {
            formatParameterList(params);
        }
        output.append(") ");
        openBlock();
        visitFunctionBody(node.getBody());
        closeBlock();
        // Unlike formatFunctionDeclaration, no break is written after the closing brace.
        trimTrailingWhitespace();
        return null;
    }

    /**
     * Same printing as formatClassDeclaration, for a class used as an expression.
     */
    public Void formatClassExpression(ClassExpressionContext node) {
        formatTerminal(node.getClassKeyword());
        output.append(' ');
        formatTerminal(node.getIdentifier());
        output.append(' ');
        if (node.getClassTail() != null) {
            visit(node.getClassTail());
        }
        return null;
    }

    /**
     * Same space-joined printing again, so a node with children - and x prints "- x".
     */
    public Void formatLiteralNode(LiteralNodeContext node) {
        return formatChildren(node);
    }

    public Void formatUnaryExpression(UnaryExpressionContext node) {
        return formatChildren(node);
    }

    public Void formatOperatorChain(OperatorChainContext node) {
        return formatChildren(node);
    }

    public Void formatSetter(SetterContext node) {
        return formatChildren(node);
    }

    public Void formatThisOrSuper(ThisOrSuperContext node) {
        return formatChildren(node);
    }

    public Void formatAssignmentOperator(AssignmentOperatorContext node) {
        return formatChildren(node);
    }

    public Void formatLiteral(LiteralContext node) {
        return formatChildren(node);
    }

    public Void formatArrowFunctionParameters(ArrowFunctionParametersContext node) {
        return formatChildren(node);
    }

    public Void formatNumericLiteral(NumericLiteralContext node) {
        return formatChildren(node);
    }

    public Void formatNewExpression(NewExpressionContext node) {
        return formatChildren(node);
    }

    public Void formatIdentifierName(IdentifierNameContext node) {
        return formatChildren(node);
    }

    public Void formatArrowFunction(ArrowFunctionContext node) {
        return formatChildren(node);
    }

    public Void formatReservedWord(ReservedWordContext node) {
        return formatChildren(node);
    }

    public Void formatAssignmentChain(AssignmentChainContext node) {
        return formatChildren(node);
    }

    public Void formatKeyword(KeywordContext node) {
        return formatChildren(node);
    }

    public Void formatGetter(GetterContext node) {
        return formatChildren(node);
    }

    public Void formatArrowFunctionBody(ArrowFunctionBodyContext node) {
        return formatChildren(node);
    }

    /**
     * The node's content is not read: ';' is always written, then a break at the current level.
     * That break is what closeBlock and the case and try printers later trim or reuse.
     */
    public Void formatSemicolonStatement(SemicolonContext node) {
        output.append(';');
        newlineIndent();
        return null;
    }

    /**
     * A null node writes nothing, so callers can pass optional tokens such as labels or names
     * without a check.
     */
    public Void formatTerminal(TerminalNode node) {
        // The end-of-file token has no text to print.
        if (node != null && node.getSymbol().getType() != Token.EOF) {
            output.append(node.getText());
        }
        return null;
    }

    /**
     * Reaching any error node ends the whole format call with a RuntimeException, and the partial
     * buffer goes away with the instance.
     */
    public Void rejectErrorNode(ErrorNode node) {
        throw new RuntimeException("Formatting should only be performed on syntactically valid code.");
    }

    /**
     * Each override below forwards one rule context to its format method, which is how the visit
     * calls above reach the right printer; a context type with no override here falls to the base
     * visitor.
     */
    @Override
    public Object visitSemicolon(SemicolonContext node) {
        return formatSemicolonStatement(node);
    }

    @Override
    public Object visitArrowFunctionBody(ArrowFunctionBodyContext node) {
        return formatArrowFunctionBody(node);
    }

    @Override
    public Object visitGetter(GetterContext node) {
        return formatGetter(node);
    }

    @Override
    public Object visitKeyword(KeywordContext node) {
        return formatKeyword(node);
    }

    @Override
    public Object visitAssignmentChain(AssignmentChainContext node) {
        return formatAssignmentChain(node);
    }

    @Override
    public Object visitReservedWord(ReservedWordContext node) {
        return formatReservedWord(node);
    }

    @Override
    public Object visitArrowFunction(ArrowFunctionContext node) {
        return formatArrowFunction(node);
    }

    @Override
    public Object visitClassExpression(ClassExpressionContext node) {
        return formatClassExpression(node);
    }

    @Override
    public Object visitIdentifierName(IdentifierNameContext node) {
        return formatIdentifierName(node);
    }

    @Override
    public Object visitNewExpression(NewExpressionContext node) {
        return formatNewExpression(node);
    }

    @Override
    public Object visitNumericLiteral(NumericLiteralContext node) {
        return formatNumericLiteral(node);
    }

    @Override
    public Object visitArrowFunctionParameters(ArrowFunctionParametersContext node) {
        return formatArrowFunctionParameters(node);
    }

    @Override
    public Object visitLiteral(LiteralContext node) {
        return formatLiteral(node);
    }

    @Override
    public Object visitAssignmentOperator(AssignmentOperatorContext node) {
        return formatAssignmentOperator(node);
    }

    @Override
    public Object visitThisOrSuper(ThisOrSuperContext node) {
        return formatThisOrSuper(node);
    }

    @Override
    public Object visitSetter(SetterContext node) {
        return formatSetter(node);
    }

    @Override
    public Object visitOperatorChain(OperatorChainContext node) {
        return formatOperatorChain(node);
    }

    @Override
    public Object visitUnaryExpression(UnaryExpressionContext node) {
        return formatUnaryExpression(node);
    }

    @Override
    public Object visitLiteralNode(LiteralNodeContext node) {
        return formatLiteralNode(node);
    }

    @Override
    public Object visitFunctionExpression(FunctionExpressionContext node) {
        return formatFunctionExpression(node);
    }

    @Override
    public Object visitEmptyStatement(EmptyStatementContext node) {
        return formatEmptyStatement(node);
    }

    @Override
    public Object visitParenthesizedExpression(ParenthesizedExpressionContext node) {
        return formatParenthesizedExpression(node);
    }

    @Override
    public Object visitDelimitedSequence(DelimitedSequenceContext node) {
        return formatDelimitedSequence(node);
    }

    @Override
    public Object visitTernary(TernaryContext node) {
        return formatTernary(node);
    }

    @Override
    public Object visitExpressionList(ExpressionListContext node) {
        return formatExpressionList(node);
    }

    @Override
    public Object visitLastArgument(LastArgumentContext node) {
        return formatLastArgument(node);
    }

    @Override
    public Object visitArgumentList(ArgumentListContext node) {
        return formatArgumentList(node);
    }

    @Override
    public Object visitPropertyShorthand(PropertyShorthandContext node) {
        return formatPropertyShorthand(node);
    }

    @Override
    public Object visitPropertySetter(PropertySetterContext node) {
        return formatPropertySetter(node);
    }

    @Override
    public Object visitPropertyGetter(PropertyGetterContext node) {
        return formatPropertyGetter(node);
    }

    @Override
    public Object visitComputedPropertyExpressionAssignment(ComputedPropertyExpressionAssignmentContext node) {
        return formatComputedPropertyExpressionAssignment(node);
    }

    @Override
    public Object visitPropertyExpressionAssignment(PropertyExpressionAssignmentContext node) {
        return formatPropertyExpressionAssignment(node);
    }

    @Override
    public Object visitObjectLiteral(ObjectLiteralContext node) {
        return formatObjectLiteral(node);
    }

    @Override
    public Object visitLastElement(LastElementContext node) {
        return formatLastElement(node);
    }

    @Override
    public Object visitElementList(ElementListContext node) {
        return formatElementList(node);
    }

    @Override
    public Object visitArrayInitializer(ArrayInitializerContext node) {
        return formatArrayInitializer(node);
    }

    @Override
    public Object visitLastFormalParameterArg(LastFormalParameterArgContext node) {
        return formatLastFormalParameterArg(node);
    }

    @Override
    public Object visitFormalParameterArg(FormalParameterArgContext node) {
        return formatFormalParameterArg(node);
    }

    @Override
    public Object visitParameterList(ParameterListContext node) {
        return formatParameterList(node);
    }

    @Override
    public Object visitGeneratorMethod(GeneratorMethodContext node) {
        return formatGeneratorMethod(node);
    }

    @Override
    public Object visitMethod(MethodContext node) {
        return formatMethod(node);
    }

    @Override
    public Object visitClassElement(ClassElementContext node) {
        // Entries are reached through formatClassTail, and this route gives the same output
        // when they are visited directly.
        return formatClassElement(node);
    }

    @Override
    public Object visitClassBody(ClassBodyContext node) {
        // Class bodies reached through visit, such as a class tail, are printed by
        // formatClassTail.
        return formatClassTail(node);
    }

    @Override
    public Object visitClassDeclaration(ClassDeclarationContext node) {
        return formatClassDeclaration(node);
    }

    @Override
    public Object visitFunctionDeclaration(FunctionDeclarationContext node) {
        return formatFunctionDeclaration(node);
    }

    @Override
    public Object visitDebuggerStatement(DebuggerStatementContext node) {
        return formatDebuggerStatement(node);
    }

    @Override
    public Object visitFinallyProduction(FinallyProductionContext node) {
        return formatFinallyProduction(node);
    }

    @Override
    public Object visitCatchProduction(CatchProductionContext node) {
        return formatCatchProduction(node);
    }

    @Override
    public Object visitTryStatement(TryStatementContext node) {
        return formatTryStatement(node);
    }

    @Override
    public Object visitThrowStatement(ThrowStatementContext node) {
        return formatThrowStatement(node);
    }

    @Override
    public Object visitLabeledStatement(LabeledStatementContext node) {
        return formatLabeledStatement(node);
    }

    @Override
    public Object visitDefaultCase(DefaultCaseContext node) {
        return formatDefaultClause(node);
    }

    @Override
    public Object visitCaseClause(CaseClauseContext node) {
        return formatCaseClause(node);
    }

    @Override
    public Object visitCaseBlock(CaseBlockContext node) {
        return formatCaseBlock(node);
    }

    @Override
    public Object visitSwitchStatement(SwitchStatementContext node) {
        return formatSwitchStatement(node);
    }

    @Override
    public Object visitWithStatement(WithStatementContext node) {
        return formatWithStatement(node);
    }

    @Override
    public Object visitReturnStatement(ReturnStatementContext node) {
        return formatReturnStatement(node);
    }

    @Override
    public Object visitBreakStatement(BreakStatementContext node) {
        return formatBreakStatement(node);
    }

    @Override
    public Object visitContinueStatement(ContinueStatementContext node) {
        return formatContinueStatement(node);
    }

    @Override
    public Object visitForVarInStatement(ForVarInStatementContext node) {
        return formatForVarInStatement(node);
    }

    @Override
    public Object visitForInStatement(ForInStatementContext node) {
        return formatForInStatement(node);
    }

    @Override
    public Object visitForVarStatement(ForVarStatementContext node) {
        return formatForVarStatement(node);
    }

    @Override
    public Object visitForStatement(ForStatementContext node) {
        return formatForStatement(node);
    }

    @Override
    public Object visitWhileStatement(WhileStatementContext node) {
        return formatWhileStatement(node);
    }

    @Override
    public Object visitDoStatement(DoStatementContext node) {
        return formatDoStatement(node);
    }

    @Override
    public Object visitIfElse(IfElseContext node) {
        return formatIfElse(node);
    }

    @Override
    public Object visitExpressionStatement(ExpressionStatementContext node) {
        return formatExpressionStatement(node);
    }

    @Override
    public Object visitDeclarator(DeclaratorContext node) {
        return formatDeclarator(node);
    }

    @Override
    public Object visitDeclaratorList(DeclaratorListContext node) {
        return formatDeclaratorList(node);
    }

    @Override
    public Object visitVariableDeclaration(VariableDeclarationContext node) {
        return formatVariableDeclaration(node);
    }

    @Override
    public Object visitBlock(BlockContext node) {
        // Every visited BlockContext gets its braces from formatBody; formatBlockWithBreak depends
        // on this when it skips openBlock for a statement that already is a block.
        return formatBody(node);
    }

    @Override
    public Object visitExportable(ExportableContext node) {
        return formatExportable(node);
    }

    public Object visitErrorNode(ErrorNode node) {
        // ANTLR error nodes call visitErrorNode from accept, so a visit that reaches one ends in
        // the exception thrown by rejectErrorNode.
        return rejectErrorNode(node);
    }

    public Object visitTerminal(TerminalNode node) {
        // ANTLR terminal nodes call visitTerminal from accept, so any token reached through visit
        // prints its raw text here.
        return formatTerminal(node);
    }
}

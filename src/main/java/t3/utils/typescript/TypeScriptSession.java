package t3.utils.typescript;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.commons.math3.util.Pair;

import t3.utils.format.CodeFormatter;
import t3.utils.shell.lang.parse.ArrayInitializerContext;
import t3.utils.shell.lang.parse.FunctionBodyContext;
import t3.utils.shell.lang.parse.ParenthesizedExpressionContext;
import t3.utils.shell.lang.parse.ArrowFunctionParametersContext;
import t3.utils.shell.lang.parse.RootContext;
import t3.utils.shell.lang.parse.ShellLexerBuilder;
import t3.utils.shell.lang.parse.ShellParser;
import t3.utils.shell.lang.parse.ObjectLiteralContext;
import t3.utils.shell.lang.parse.UnaryExpressionContext;

/**
 * A formatting session: formats its script with the program's CodeFormatter, tightens the
 * spaces around single operands, joins each object or array literal back onto one line where
 * that line fits the print width, and finds where the code under the caret went.
 */
public class TypeScriptSession {
    /**
     * The caret mapping looks at most this many formatted tokens past the last match. A token not
     * found within that range is skipped.
     */
    private static final int LOOKAHEAD = 4;

    private String code = "";

    TypeScriptSession() {
    }

    /** Sets the script to format. */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Formats the script.
     *
     * @param offset     caret offset in the script, or null
     * @param printWidth the longest line a joined literal may make
     * @return the formatted script and the caret's offset in it (null when none was given)
     * @throws TypeScriptException when the script has a syntax error
     */
    public Pair<String, Integer> format(Integer offset, int printWidth) throws TypeScriptException {
        // The original is checked first, so a script with a syntax error never reaches the
        // formatter.
        ShellParser check = new ShellParser(code);
        check.parseProgram();
        if (check.getNumberOfSyntaxErrors() > 0) {
            throw new TypeScriptException("The script has " + check.getNumberOfSyntaxErrors() + " syntax error(s)", null);
        }
        // Comments are kept as hidden tokens only here. Whitespace is hidden too but never starts
        // with "/".
        CommonTokenStream withComments = new ShellLexerBuilder(code).setKeepComments(true).tokenize();
        withComments.fill();
        // The formatter prints no comments, so a script holding one is left as it is.
        if (withComments.getTokens().stream().anyMatch(t -> t.getChannel() == Token.HIDDEN_CHANNEL && t.getText().startsWith("/"))) {
            throw new TypeScriptException("The script has comments, which formatting would remove", null);
        }
        String formatted;
        try {
            formatted = CodeFormatter.format(code);
        } catch (RuntimeException e) {
            throw new TypeScriptException("The script cannot be formatted: " + e.getMessage(), e);
        }
        String fitted = tighten(formatted);
        // Each pass joins only literals that hold no multi-line literal, so outer ones become
        // joinable once their inner ones are joined. Passes repeat until one changes nothing.
        for (String joined = joinLiterals(fitted, printWidth); !joined.equals(fitted); joined = joinLiterals(fitted, printWidth)) {
            fitted = joined;
        }
        // The caret is mapped from the original script to the final text.
        return new Pair<>(fitted, offset == null ? null : mapCaret(code, fitted, offset));
    }

    /**
     * Removes the spaces the formatter leaves between an operator and its single operand
     * ({@code - 1}, {@code i ++}) and inside parentheses ({@code ( a )}), unless two signs would
     * then run together.
     */
    private static String tighten(String text) {
        CommonTokenStream tokens = new ShellLexerBuilder(text).tokenize();
        ShellParser parser = new ShellParser(tokens);
        parser.removeErrorListeners();
        RootContext root = parser.parseProgram();
        // Formatted text that cannot be parsed is left as it is.
        if (parser.getNumberOfSyntaxErrors() > 0) {
            return text;
        }
        List<Token> gaps = new ArrayList<>();
        collectGaps(root, gaps);
        StringBuilder result = new StringBuilder(text);
        // Each gap is named by the token after it; from the end, so that earlier offsets stay valid.
        gaps.sort((first, second) -> second.getStartIndex() - first.getStartIndex());
        for (Token next : gaps) {
            // Only a whitespace token right before the named token is removed.
            Token space = tokens.get(next.getTokenIndex() - 1);
            String sign = next.getText().substring(0, 1);
            // The space stays where two signs would merge: "- -1" keeps it, since "--1" reads as a
            // decrement.
            boolean signs = "+-".contains(sign) && tokens.get(space.getTokenIndex() - 1).getText().endsWith(sign);
            if (space.getType() == ShellParser.WhiteSpaces && !signs) {
                result.delete(space.getStartIndex(), space.getStopIndex() + 1);
            }
        }
        return result.toString();
    }

    /** Adds the token after each space that tighten removes. */
    private static void collectGaps(ParseTree node, List<Token> gaps) {
        for (int index = 0; index < node.getChildCount(); index++) {
            collectGaps(node.getChild(index), gaps);
        }
        int last = node.getChildCount() - 1;
        // Prefix operators that are symbols lose the space (- 1 gives -1); word operators such as
        // typeof keep it.
        if (node instanceof UnaryExpressionContext && node.getChild(0) instanceof TerminalNode
                && !Character.isLetter(node.getChild(0).getText().charAt(0))) {
            gaps.add(firstToken(node.getChild(1)));
        } else if (node instanceof UnaryExpressionContext && node.getChild(last) instanceof TerminalNode) {
            gaps.add(firstToken(node.getChild(last)));
        } else if ((node instanceof ParenthesizedExpressionContext || node instanceof ArrowFunctionParametersContext) && last > 0) {
            if (last > 1) {
                gaps.add(firstToken(node.getChild(1)));
            }
            gaps.add(firstToken(node.getChild(last)));
        }
    }

    private static Token firstToken(ParseTree node) {
        return node instanceof TerminalNode ? ((TerminalNode) node).getSymbol() : ((ParserRuleContext) node).getStart();
    }

    /**
     * One pass: joins each literal that spans lines but holds no other such literal, where the
     * joined line fits the print width. Literals holding functions keep their lines.
     */
    private static String joinLiterals(String text, int printWidth) {
        CommonTokenStream tokens = new ShellLexerBuilder(text).tokenize();
        ShellParser parser = new ShellParser(tokens);
        parser.removeErrorListeners();
        RootContext root = parser.parseProgram();
        List<ParserRuleContext> literals = new ArrayList<>();
        if (parser.getNumberOfSyntaxErrors() > 0) {
            return text;
        }
        collectLiterals(root, literals);
        StringBuilder result = new StringBuilder(text);
        // From the end, so that the offsets of the literals before stay valid.
        for (int index = literals.size() - 1; index >= 0; index--) {
            ParserRuleContext literal = literals.get(index);
            StringBuilder joined = new StringBuilder();
            Token previous = null;
            for (Token token : tokens.getTokens(literal.getStart().getTokenIndex(), literal.getStop().getTokenIndex())) {
                if (token.getChannel() != Token.DEFAULT_CHANNEL) {
                    continue;
                }
                if (previous != null && previous.getStopIndex() + 1 < token.getStartIndex()) {
                    String gap = text.substring(previous.getStopIndex() + 1, token.getStartIndex());
                    boolean inside = "[{(".contains(previous.getText()) || "]})".contains(token.getText());
                    // A gap holding a newline becomes nothing after an opening bracket or before a
                    // closing one, and one space elsewhere. Other gaps stay. {\n  a: 1,\n  b: 2\n}
                    // gives {a: 1, b: 2}.
                    joined.append(gap.indexOf('\n') < 0 ? gap : inside ? "" : " ");
                }
                joined.append(token.getText());
                previous = token;
            }
            int start = literal.getStart().getStartIndex();
            int stop = literal.getStop().getStopIndex() + 1;
            // The width of the line the joined literal would make: the text before it on its line,
            // the joined text, and what follows it to the line end. Starting at column 8, with 20
            // joined characters and 3 after, gives 31.
            int lineStart = result.lastIndexOf("\n", start - 1) + 1;
            int lineEnd = result.indexOf("\n", stop);
            int width = start - lineStart + joined.length() + (lineEnd < 0 ? result.length() : lineEnd) - stop;
            if (width <= printWidth) {
                result.replace(start, stop, joined.toString());
            }
        }
        return result.toString();
    }

    /**
     * Adds the literals under the node that span lines and hold no node spanning lines that
     * stays; tells whether the node holds (or is) such a node.
     */
    private static boolean collectLiterals(ParseTree node, List<ParserRuleContext> literals) {
        boolean holdsMultiLine = false;
        for (int index = 0; index < node.getChildCount(); index++) {
            holdsMultiLine |= collectLiterals(node.getChild(index), literals);
        }
        if (!(node instanceof ParserRuleContext)) {
            return false;
        }
        ParserRuleContext context = (ParserRuleContext) node;
        // A rule that matched nothing has no stop token.
        boolean multiLine = context.getStop() != null && context.getStart().getLine() != context.getStop().getLine();
        if (multiLine && !holdsMultiLine
                && (context instanceof ObjectLiteralContext || context instanceof ArrayInitializerContext)) {
            literals.add(context);
            // Returning true makes enclosing literals wait for a later pass.
            return true;
        }
        // A multi-line function body stays multi-line, so the literals around it are never joined.
        return holdsMultiLine || multiLine && context instanceof FunctionBodyContext;
    }

    /**
     * The offset in the formatted text of the code at the given offset of the original: tokens
     * are matched in order (the formatter adds and drops a few), and the caret keeps its place
     * within its token, or follows the token it came after.
     */
    private static int mapCaret(String original, String formatted, int offset) {
        List<Token> from = codeTokens(original);
        List<Token> to = codeTokens(formatted);
        int caret = 0;
        int next = 0;
        for (Token token : from) {
            // Tokens starting after the caret are not needed.
            if (token.getStartIndex() > offset) {
                break;
            }
            for (int index = next; index < Math.min(to.size(), next + LOOKAHEAD); index++) {
                Token target = to.get(index);
                if (target.getText().equals(token.getText())) {
                    next = index + 1;
                    // A caret within its token keeps its distance from the token start; a caret
                    // after the token goes right after the matched one. A caret 2 into a token at
                    // 10, matched at 30, gives 32.
                    caret = offset <= token.getStopIndex() ? target.getStartIndex() + offset - token.getStartIndex()
                            : target.getStopIndex() + 1;
                    break;
                }
            }
        }
        // 0 when no token at or before the caret was matched.
        return caret;
    }

    private static List<Token> codeTokens(String text) {
        CommonTokenStream tokens = new ShellLexerBuilder(text).tokenize();
        tokens.fill();
        // Only code tokens are compared, so changes in spacing do not matter.
        return tokens.getTokens().stream()
                .filter(token -> token.getChannel() == Token.DEFAULT_CHANNEL && token.getType() != Token.EOF)
                .collect(Collectors.toList());
    }
}

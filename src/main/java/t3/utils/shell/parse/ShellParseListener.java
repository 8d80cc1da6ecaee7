package t3.utils.shell.parse;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parse.grammar.ParseContext;

/**
 * Tree-walker listener with empty callbacks; subclasses override the ones they need. Every node
 * below the script's root is also reported to {@link #enterEveryRule(ParseContext)}.
 */
public class ShellParseListener implements ParseTreeListener {
    /**
     * The walker calls this for every rule node. Only ParseContext nodes are passed on to the
     * typed overload.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
        // Nodes that extend ParserRuleContext directly, such as CaseClausesContext or
        // ClassDeclarationContext, fail this test and are not reported.
        if (ctx instanceof ParseContext) {
            enterEveryRule((ParseContext) ctx);
        }
    }

    /** Called on entering each node below the script's root. */
    public void enterEveryRule(ParseContext ctx) {
    }

    /**
     * Has no ParseContext counterpart, so overriding the typed overload observes entries only,
     * never exits.
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }

    @Override
    public void visitTerminal(TerminalNode node) {
    }

    /**
     * Error nodes from recovery are ignored here; a subclass must override this method to see
     * them.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }

    /** Entering a catch part. */
    public void enterCatchProduction(CatchProductionContext ctx) {
    }

    /** Leaving a catch part. */
    public void exitCatchProduction(CatchProductionContext ctx) {
    }

    /** Entering a braced block. */
    public void enterBlock(BlockContext ctx) {
    }

    /** Leaving a braced block. */
    public void exitBlock(BlockContext ctx) {
    }

    /** Entering a member access. */
    public void enterMemberAccess(MemberAccessContext ctx) {
    }

    /** Leaving a member access. */
    public void exitMemberAccess(MemberAccessContext ctx) {
    }

    /** Entering the cases of a switch. */
    public void enterCaseBlock(CaseBlockContext ctx) {
    }

    /** Leaving the cases of a switch. */
    public void exitCaseBlock(CaseBlockContext ctx) {
    }

    /** Entering a case clause. */
    public void enterCaseClause(CaseClauseContext ctx) {
    }

    /** Leaving a case clause. */
    public void exitCaseClause(CaseClauseContext ctx) {
    }

    /** Entering a run of case clauses. */
    public void enterCaseClauses(CaseClausesContext ctx) {
    }

    /** Leaving a run of case clauses. */
    public void exitCaseClauses(CaseClausesContext ctx) {
    }

    /** Entering a class expression. */
    public void enterClassExpression(ClassExpressionContext ctx) {
    }

    /** Leaving a class expression. */
    public void exitClassExpression(ClassExpressionContext ctx) {
    }

    /** Entering a class declaration. */
    public void enterClassDeclaration(ClassDeclarationContext ctx) {
    }

    /** Leaving a class declaration. */
    public void exitClassDeclaration(ClassDeclarationContext ctx) {
    }

    /** Entering a break statement. */
    public void enterBreakStatement(BreakStatementContext ctx) {
    }

    /** Leaving a break statement. */
    public void exitBreakStatement(BreakStatementContext ctx) {
    }

    /** Entering a class member. */
    public void enterClassElement(ClassElementContext ctx) {
    }

    /** Leaving a class member. */
    public void exitClassElement(ClassElementContext ctx) {
    }
}

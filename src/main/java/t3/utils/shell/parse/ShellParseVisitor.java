package t3.utils.shell.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visitor methods for the nodes of this package; ShellParseBaseVisitor implements them.
 */
public interface ShellParseVisitor<T> extends ParseTreeVisitor<T> {
    /** Visits a catch part. */
    T visitCatchProduction(CatchProductionContext ctx);

    /** Visits a braced block. */
    T visitBlock(BlockContext ctx);

    /** Visits a member access ({@code a.b}, {@code a[b]}). */
    T visitMemberAccess(MemberAccessContext ctx);

    /** Visits the braced cases of a switch. */
    T visitCaseBlock(CaseBlockContext ctx);

    /** Visits a case clause. */
    T visitCaseClause(CaseClauseContext ctx);

    /** Visits a run of case clauses. */
    T visitCaseClauses(CaseClausesContext ctx);

    /** Visits a class expression. */
    T visitClassExpression(ClassExpressionContext ctx);

    /** Visits a class declaration. */
    T visitClassDeclaration(ClassDeclarationContext ctx);

    /** Visits a break statement. */
    T visitBreakStatement(BreakStatementContext ctx);

    /** Visits a class member. */
    T visitClassElement(ClassElementContext ctx);
}

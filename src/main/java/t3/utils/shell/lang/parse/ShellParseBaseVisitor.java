package t3.utils.shell.lang.parse;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

import t3.utils.shell.parse.BlockContext;
import t3.utils.shell.parse.StatementListContext;
import t3.utils.shell.parse.BreakStatementContext;
import t3.utils.shell.parse.CaseBlockContext;
import t3.utils.shell.parse.CaseClauseContext;
import t3.utils.shell.parse.CaseClausesContext;
import t3.utils.shell.parse.CatchProductionContext;
import t3.utils.shell.parse.MemberAccessContext;
import t3.utils.shell.parse.ClassDeclarationContext;
import t3.utils.shell.parse.ClassElementContext;
import t3.utils.shell.parse.ClassExpressionContext;
import t3.utils.shell.parse.ShellParseVisitor;

/**
 * Visitor over the program's parse tree with one method per kind of node; each visits the
 * node's children unless a subclass (such as the code formatter) overrides it.
 */
public class ShellParseBaseVisitor extends AbstractParseTreeVisitor<Object> implements ShellParseVisitor<Object> {
    /** Visits a node of kind IdentifierNameContext. */
    public Object visitIdentifierName(IdentifierNameContext ctx) {
        // visitChildren visits the children in order and returns the last child's result.
        // Terminals yield null, so without overrides every visit here yields null.
        return visitChildren(ctx);
    }

    /** Visits a node of kind ArgumentListContext. */
    public Object visitArgumentList(ArgumentListContext ctx) {
        // A subclass can stop this walk early by overriding shouldVisitNextChild. By default every
        // child is visited.
        return visitChildren(ctx);
    }

    /** Visits a node of kind ComputedPropertyExpressionAssignmentContext. */
    public Object visitComputedPropertyExpressionAssignment(ComputedPropertyExpressionAssignmentContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ArrayInitializerContext. */
    public Object visitArrayInitializer(ArrayInitializerContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. Like the rest of the methods, it returns the last child's
     * result.
     */
    @Override
    public Object visitCatchProduction(CatchProductionContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind AssignmentChainContext. */
    public Object visitAssignmentChain(AssignmentChainContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. The statements inside the block are reached only through this
     * call to visitChildren.
     */
    @Override
    public Object visitBlock(BlockContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind BlockBodyContext. */
    public Object visitBlockBody(BlockBodyContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind StatementListContext. */
    public Object visitStatementList(StatementListContext ctx) {
        // A subclass that overrides a method here but still wants the subtree walked must call
        // visitChildren itself.
        return visitChildren(ctx);
    }

    /** Visits a node of kind PropertySetterContext. */
    public Object visitPropertySetter(PropertySetterContext ctx) {
        // The head, parameter and body are visited in source order.
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. The object and member are visited in source order.
     */
    @Override
    public Object visitMemberAccess(MemberAccessContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind TryStatementContext. */
    public Object visitTryStatement(TryStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind DefaultCaseContext. */
    public Object visitDefaultCase(DefaultCaseContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind FunctionDeclarationContext. */
    public Object visitFunctionDeclaration(FunctionDeclarationContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind NewExpressionContext. */
    public Object visitNewExpression(NewExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind DeclaratorContext. */
    public Object visitDeclarator(DeclaratorContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind DeclaratorListContext. */
    public Object visitDeclaratorList(DeclaratorListContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind GeneratorMethodContext. */
    public Object visitGeneratorMethod(GeneratorMethodContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind DelimitedSequenceContext. */
    public Object visitDelimitedSequence(DelimitedSequenceContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind LiteralContext. */
    public Object visitLiteral(LiteralContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ForVarInStatementContext. */
    public Object visitForVarInStatement(ForVarInStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind LastArgumentContext. */
    public Object visitLastArgument(LastArgumentContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ExportableContext. */
    public Object visitExportable(ExportableContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ExpressionListContext. */
    public Object visitExpressionList(ExpressionListContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ExpressionStatementContext. */
    public Object visitExpressionStatement(ExpressionStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind PropertyShorthandContext. */
    public Object visitPropertyShorthand(PropertyShorthandContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind DoStatementContext. */
    public Object visitDoStatement(DoStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ForInStatementContext. */
    public Object visitForInStatement(ForInStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind FunctionBodyContext. */
    public Object visitFunctionBody(FunctionBodyContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ForStatementContext. */
    public Object visitForStatement(ForStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ForVarStatementContext. */
    public Object visitForVarStatement(ForVarStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. The clauses inside the braces are reached through this call
     * to visitChildren.
     */
    @Override
    public Object visitCaseBlock(CaseBlockContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind NumericLiteralContext. */
    public Object visitNumericLiteral(NumericLiteralContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind IfElseContext. */
    public Object visitIfElse(IfElseContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind FormalParameterArgContext. */
    public Object visitFormalParameterArg(FormalParameterArgContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind DebuggerStatementContext. */
    public Object visitDebuggerStatement(DebuggerStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ReturnStatementContext. */
    public Object visitReturnStatement(ReturnStatementContext ctx) {
        // For a bare return there is no value child, so only the keyword and statement end are
        // visited.
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. The result is that of the clause's last child.
     */
    @Override
    public Object visitCaseClause(CaseClauseContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. Each clause is visited in source order.
     */
    @Override
    public Object visitCaseClauses(CaseClausesContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind WhileStatementContext. */
    public Object visitWhileStatement(WhileStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind LabeledStatementContext. */
    public Object visitLabeledStatement(LabeledStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ArrowFunctionContext. */
    public Object visitArrowFunction(ArrowFunctionContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ElementListContext. */
    public Object visitElementList(ElementListContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind LiteralNodeContext. */
    public Object visitLiteralNode(LiteralNodeContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind PropertyExpressionAssignmentContext. */
    public Object visitPropertyExpressionAssignment(PropertyExpressionAssignmentContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind MethodContext. */
    public Object visitMethod(MethodContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind FunctionExpressionContext. */
    public Object visitFunctionExpression(FunctionExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ReservedWordContext. */
    public Object visitReservedWord(ReservedWordContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind PropertyGetterContext. */
    public Object visitPropertyGetter(PropertyGetterContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind OperatorChainContext. */
    public Object visitOperatorChain(OperatorChainContext ctx) {
        // The result is that of the last child, the right-hand operand, not a combination of both
        // operands.
        return visitChildren(ctx);
    }

    /** Visits a node of kind ThrowStatementContext. */
    public Object visitThrowStatement(ThrowStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ParameterListContext. */
    public Object visitParameterList(ParameterListContext ctx) {
        // Plain parameters, the rest parameter or a pattern are visited in source order.
        return visitChildren(ctx);
    }

    /** Visits a node of kind SwitchStatementContext. */
    public Object visitSwitchStatement(SwitchStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ParenthesizedExpressionContext. */
    public Object visitParenthesizedExpression(ParenthesizedExpressionContext ctx) {
        // The last child is the closing parenthesis token, so the default result is null even when
        // the inner expression yields a value.
        return visitChildren(ctx);
    }

    /** Visits a node of kind PropertyNameContext. */
    public Object visitPropertyName(PropertyNameContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ThisOrSuperContext. */
    public Object visitThisOrSuper(ThisOrSuperContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind LastElementContext. */
    public Object visitLastElement(LastElementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ArrowFunctionParametersContext. */
    public Object visitArrowFunctionParameters(ArrowFunctionParametersContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ArrowFunctionBodyContext. */
    public Object visitArrowFunctionBody(ArrowFunctionBodyContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind SetterContext. */
    public Object visitSetter(SetterContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind SemicolonContext. */
    public Object visitSemicolon(SemicolonContext ctx) {
        // This is reached even when the statement end was not a semicolon.
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. The name, heritage and body are visited in source order.
     */
    @Override
    public Object visitClassDeclaration(ClassDeclarationContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ObjectLiteralContext. */
    public Object visitObjectLiteral(ObjectLiteralContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind UnaryExpressionContext. */
    public Object visitUnaryExpression(UnaryExpressionContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ClassBodyContext. */
    public Object visitClassBody(ClassBodyContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind KeywordContext. */
    public Object visitKeyword(KeywordContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind WithStatementContext. */
    public Object visitWithStatement(WithStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind TernaryContext. */
    public Object visitTernary(TernaryContext ctx) {
        // The condition and then the two alternatives are visited in source order, so the default
        // result comes from the false branch.
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. The keyword, any label and the statement end are visited in
     * order.
     */
    @Override
    public Object visitBreakStatement(BreakStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind VarModifierContext. */
    public Object visitVarModifier(VarModifierContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind AssignmentOperatorContext. */
    public Object visitAssignmentOperator(AssignmentOperatorContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind GetterContext. */
    public Object visitGetter(GetterContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind ContinueStatementContext. */
    public Object visitContinueStatement(ContinueStatementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind FinallyProductionContext. */
    public Object visitFinallyProduction(FinallyProductionContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind EmptyStatementContext. */
    public Object visitEmptyStatement(EmptyStatementContext ctx) {
        return visitChildren(ctx);
    }

    /**
     * Required by ShellParseVisitor. The result is that of the element's last child.
     */
    @Override
    public Object visitClassElement(ClassElementContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind LastFormalParameterArgContext. */
    public Object visitLastFormalParameterArg(LastFormalParameterArgContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a node of kind VariableDeclarationContext. */
    public Object visitVariableDeclaration(VariableDeclarationContext ctx) {
        return visitChildren(ctx);
    }

    /** Visits a class expression ({@code class Name {...}} used as a value). */
    @Override
    public Object visitClassExpression(ClassExpressionContext ctx) {
        // The children of a class expression are walked in the same way as those of a class
        // declaration.
        return visitChildren(ctx);
    }
}

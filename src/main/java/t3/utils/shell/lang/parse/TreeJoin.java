/*
 * Copies a tree built by the generated ShellParser into a parallel tree of the program's own node
 * classes. A static map, filled once at class load, pairs each generated context class with a
 * constructor of the program class for the same rule. join starts a recursive copy at the program
 * node, and copy builds each node, carries over its tokens and recognition error, and copies its
 * children in order beneath it. Member calls are reshaped into a single MethodCall node, and any
 * generated class without an entry becomes a plain ParseContext.
 */
package t3.utils.shell.lang.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.mongo.parser.tree.FreeCall;
import t3.utils.mongo.parser.tree.Identifier;
import t3.utils.mongo.parser.tree.MethodCall;
import t3.utils.shell.parse.ExpressionSequenceContext;
import t3.utils.shell.parse.SingleExpressionContext;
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
import t3.utils.shell.parse.ClassTailContext;
import t3.utils.shell.parse.DefaultClauseContext;
import t3.utils.shell.parse.EosContext;
import t3.utils.shell.parse.MethodDefinitionContext;
import t3.utils.shell.parse.grammar.ParseContext;

/**
 * Joins the generated parser to the program's tree: copies each node ANTLR builds (nested
 * classes of ShellParser) into the program's class for the same rule and alternative, so that
 * IntelliShell, the formatter and the shell output layer all walk one tree of their own classes.
 */
public final class TreeJoin {
    /**
     * Keyed by the exact runtime class of a generated node; each value builds the program's node
     * from the parent copy and the invoking state. Only the static block writes it, so after class
     * initialisation it is only read.
     */
    private static final Map<Class<?>, BiFunction<ParserRuleContext, Integer, ParserRuleContext>> NODES = new HashMap<>();

    static {
        // This entry must stay: join casts the copy of the program node to RootContext.
        put(ShellParser.ProgramContext.class, RootContext::new);
        put(ShellParser.SourceElementContext.class, StatementContext::new);
        put(ShellParser.StatementContext.class, BlockBodyContext::new);
        put(ShellParser.BlockContext.class, BlockContext::new);
        put(ShellParser.StatementListContext.class, StatementListContext::new);
        put(ShellParser.VariableStatementContext.class, VariableDeclarationContext::new);
        put(ShellParser.VariableDeclarationListContext.class, DeclaratorListContext::new);
        put(ShellParser.VariableDeclarationContext.class, DeclaratorContext::new);
        put(ShellParser.EmptyStatementContext.class, EmptyStatementContext::new);
        put(ShellParser.ExpressionStatementContext.class, ExpressionStatementContext::new);
        put(ShellParser.IfStatementContext.class, IfElseContext::new);
        put(ShellParser.ForEachContext.class, DoStatementContext::new);
        put(ShellParser.KeywordHeaderContext.class, WhileStatementContext::new);
        put(ShellParser.FunctionHeaderContext.class, ForStatementContext::new);
        put(ShellParser.FunctionHeaderWithParamsContext.class, ForVarStatementContext::new);
        put(ShellParser.ForLoopHeaderContext.class, ForInStatementContext::new);
        put(ShellParser.DoHeaderContext.class, ForVarInStatementContext::new);
        put(ShellParser.VarModifierContext.class, VarModifierContext::new);
        put(ShellParser.ContinueStatementContext.class, ContinueStatementContext::new);
        put(ShellParser.BreakStatementContext.class, BreakStatementContext::new);
        put(ShellParser.ReturnStatementContext.class, ReturnStatementContext::new);
        put(ShellParser.WithStatementContext.class, WithStatementContext::new);
        put(ShellParser.SwitchStatementContext.class, SwitchStatementContext::new);
        put(ShellParser.CaseBlockContext.class, CaseBlockContext::new);
        put(ShellParser.CaseClausesContext.class, CaseClausesContext::new);
        put(ShellParser.CaseClauseContext.class, CaseClauseContext::new);
        put(ShellParser.DefaultClauseContext.class, DefaultClauseContext::new);
        put(ShellParser.LabelledStatementContext.class, LabeledStatementContext::new);
        put(ShellParser.ThrowStatementContext.class, ThrowStatementContext::new);
        put(ShellParser.TryStatementContext.class, TryStatementContext::new);
        put(ShellParser.CatchProductionContext.class, CatchProductionContext::new);
        put(ShellParser.FinallyProductionContext.class, FinallyProductionContext::new);
        put(ShellParser.DebuggerStatementContext.class, DebuggerStatementContext::new);
        put(ShellParser.FunctionDeclarationContext.class, FunctionDeclarationContext::new);
        put(ShellParser.ClassDeclarationContext.class, ClassDeclarationContext::new);
        put(ShellParser.ClassTailContext.class, ClassTailContext::new);
        put(ShellParser.ClassElementContext.class, ClassElementContext::new);
        put(ShellParser.MethodDefinitionContext.class, MethodDefinitionContext::new);
        put(ShellParser.GeneratorMethodContext.class, GeneratorMethodContext::new);
        put(ShellParser.FormalParameterListContext.class, ParameterListContext::new);
        put(ShellParser.FormalParameterArgContext.class, FormalParameterArgContext::new);
        put(ShellParser.LastFormalParameterArgContext.class, LastFormalParameterArgContext::new);
        put(ShellParser.FunctionBodyContext.class, FunctionBodyContext::new);
        put(ShellParser.SourceElementsContext.class, SourceElementsContext::new);
        put(ShellParser.ArrayLiteralContext.class, ArrayInitializerContext::new);
        put(ShellParser.ElementListContext.class, ElementListContext::new);
        put(ShellParser.LastElementContext.class, LastElementContext::new);
        put(ShellParser.ObjectLiteralContext.class, ObjectLiteralContext::new);
        put(ShellParser.MemberSelectContext.class, PropertyExpressionAssignmentContext::new);
        put(ShellParser.ArrayDescriptorContext.class, ComputedPropertyExpressionAssignmentContext::new);
        put(ShellParser.NoArgBlockContext.class, PropertyGetterContext::new);
        put(ShellParser.CallBlockContext.class, PropertySetterContext::new);
        put(ShellParser.ExpressionWrapperContext.class, PropertyShorthandContext::new);
        put(ShellParser.PropertyNameContext.class, PropertyNameContext::new);
        put(ShellParser.ArgumentsContext.class, ArgumentListContext::new);
        put(ShellParser.LastArgumentContext.class, LastArgumentContext::new);
        put(ShellParser.ExpressionSequenceContext.class, ExpressionSequenceContext::new);
        put(ShellParser.SingleExpressionContext.class, SingleExpressionContext::new);
        put(ShellParser.MethodDeclarationContext.class, FunctionExpressionContext::new);
        // These alternatives are made through the wrapping class's constructor, which takes a
        // fresh SingleExpressionContext under the parent rather than the parent and state
        // directly.
        put(ShellParser.ParenthesizedContext.class, (parent, state) -> new ClassExpressionContext(new SingleExpressionContext(parent, state)));
        put(ShellParser.ChildrenRuleContext.class, (parent, state) -> new MemberAccessContext(new SingleExpressionContext(parent, state)));
        // Both the ChildrenRuleContext and MemberDotContext alternatives become
        // MemberAccessContext, so both reach a visitor as the same class.
        put(ShellParser.MemberDotContext.class, (parent, state) -> new MemberAccessContext(new SingleExpressionContext(parent, state)));
        // A FreeCall whose callee is a member access is turned into a MethodCall in copy before
        // this map is consulted; only other free calls use this entry.
        put(ShellParser.FreeCallContext.class, FreeCall::new);
        put(ShellParser.ConstructorCallContext.class, NewExpressionContext::new);
        put(ShellParser.StatementNodeContext.class, UnaryExpressionContext::new);
        put(ShellParser.OperatorChainContext.class, OperatorChainContext::new);
        put(ShellParser.TernaryContext.class, TernaryContext::new);
        put(ShellParser.AssignmentChainContext.class, AssignmentChainContext::new);
        put(ShellParser.QualifiedReferenceContext.class, ThisOrSuperContext::new);
        put(ShellParser.IdentifierContext.class, Identifier::new);
        put(ShellParser.LiteralNodeContext.class, LiteralNodeContext::new);
        put(ShellParser.DelimitedSequenceContext.class, DelimitedSequenceContext::new);
        put(ShellParser.ParenthesizedExpressionContext.class, ParenthesizedExpressionContext::new);
        put(ShellParser.LambdaHeadContext.class, ArrowFunctionContext::new);
        put(ShellParser.ArrowFunctionParametersContext.class, ArrowFunctionParametersContext::new);
        put(ShellParser.ArrowFunctionBodyContext.class, ArrowFunctionBodyContext::new);
        put(ShellParser.AssignmentOperatorContext.class, AssignmentOperatorContext::new);
        put(ShellParser.LiteralContext.class, LiteralContext::new);
        put(ShellParser.NumericLiteralContext.class, NumericLiteralContext::new);
        put(ShellParser.IdentifierNameContext.class, IdentifierNameContext::new);
        put(ShellParser.ReservedWordContext.class, ReservedWordContext::new);
        put(ShellParser.KeywordContext.class, KeywordContext::new);
        put(ShellParser.GetterContext.class, GetterContext::new);
        put(ShellParser.SetterContext.class, SetterContext::new);
        put(ShellParser.EosContext.class, EosContext::new);
    }

    /**
     * No instances: the class only offers the static join.
     */
    private TreeJoin() {
    }

    private static void put(Class<?> generated, BiFunction<ParserRuleContext, Integer, ParserRuleContext> node) {
        NODES.put(generated, node);
    }

    /** Copies a parsed script into the program's tree. */
    public static RootContext join(ShellParser.ProgramContext program) {
        // The root gets a null parent; the cast holds because ProgramContext maps to
        // RootContext::new.
        return (RootContext) copy(program, null);
    }

    /**
     * Copies one node and its subtree; tokens and error tokens become children of the copy. A
     * call of a member ({@code receiver.name(arguments)}) becomes one MethodCall holding the
     * receiver, the dot, the name and the arguments. A node left without its alternative by a
     * syntax error becomes a plain ParseContext.
     */
    private static ParserRuleContext copy(ParserRuleContext source, ParserRuleContext parent) {
        // A rule context that matched no children has a null list, which is copied as no children.
        List<ParseTree> children = source.children == null ? List.of() : source.children;
        ParserRuleContext node;
        // The && short-circuits, so the first child is only inspected for FreeCall nodes.
        if (source instanceof ShellParser.FreeCallContext && children.get(0) instanceof ShellParser.MemberDotContext) {
            node = new MethodCall(parent, source.invokingState);
            // The member access node itself is not copied: its own children (receiver, dot, name)
            // become the first children of the MethodCall, in a new list so the source list is
            // left unchanged by the append below.
            children = new ArrayList<>(((ParserRuleContext) children.get(0)).children);
            // The call's remaining children follow; for a.b(c) the FreeCall holds [MemberDot(a .
            // b), arguments], and the MethodCall ends up with [a, ., b, arguments].
            children.addAll(source.children.subList(1, source.children.size()));
        } else {
            // The lookup uses the exact class, so a subclass of a mapped generated class has no
            // entry and falls back to ParseContext.
            BiFunction<ParserRuleContext, Integer, ParserRuleContext> factory = NODES.get(source.getClass());
            node = factory == null ? new ParseContext(parent, source.invokingState) : factory.apply(parent, source.invokingState);
        }
        // Start, stop and the recognition exception are shared with the source, so the copy covers
        // the same token range and keeps the error recorded on it.
        node.start = source.start;
        node.stop = source.stop;
        node.exception = source.exception;
        // Children are handled in source order, so positional getters such as getRuleContext(type,
        // 0) find the same child on the copy; rule children are copied recursively with this copy
        // passed as their parent.
        for (ParseTree child : children) {
            if (child instanceof ParserRuleContext) {
                node.addAnyChild(copy((ParserRuleContext) child, node));
            } else if (child instanceof ErrorNode) {
                // The token is wrapped in a new error node attached to the copy, so error children
                // stay distinguishable from ordinary tokens.
                node.addErrorNode(((ErrorNode) child).getSymbol());
            } else {
                // Any other child is taken as a terminal; its token is rewrapped in a new terminal
                // node whose parent is the copy.
                node.addChild(((TerminalNode) child).getSymbol());
            }
        }
        // The caller appends this copy to its parent's children; for the root, join returns it.
        return node;
    }
}

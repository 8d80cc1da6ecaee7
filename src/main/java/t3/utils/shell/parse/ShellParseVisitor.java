package t3.utils.shell.parse;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visitor methods for the nodes of this package; GeneratedVisitor implements them.
 */
public interface ShellParseVisitor<T> extends ParseTreeVisitor<T> {
    /** Visits a catch part. */
    T visitAssign(AssignContext ctx);

    /** Visits a braced block. */
    T visitBlock(BlockContext ctx);

    /** Visits a member access ({@code a.b}, {@code a[b]}). */
    T visitChildrenRule(ChildrenRuleContext ctx);

    /** Visits the braced cases of a switch. */
    T visitGroup(GroupContext ctx);

    /** Visits a case clause. */
    T visitItem(ItemContext ctx);

    /** Visits a run of case clauses. */
    T visitItemList(ItemListContext ctx);

    /** Visits a class expression. */
    T visitParenthesized(ParenthesizedContext ctx);

    /** Visits a class declaration. */
    T visitSpecial(SpecialContext ctx);

    /** Visits a break statement. */
    T visitTokenStatement(TokenStatementContext ctx);

    /** Visits a class member. */
    T visitValue(ValueContext ctx);
}

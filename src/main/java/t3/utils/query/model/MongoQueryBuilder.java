/*
 * Recognizes one find or aggregate statement in a parsed script and turns it into a query the
 * driver can run. fromStatement walks the method-call chain from the outermost call back to its
 * receiver and collects each call's arguments by re-parsing their source text with the shell-JSON
 * parser. It then resolves the collection from db.name, db["name"] or db.getCollection("name"),
 * drops a leading explain(), and takes the find or aggregate call. For a find, the remaining
 * cursor methods fill the inherited filter, projection, sort, skip and limit. A non-literal
 * argument or an unsupported method gives null, and static helpers build an aggregation's explain
 * command and apply command options.
 */
package t3.utils.query.model;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.bson.Document;

import com.mongodb.client.AggregateIterable;

import t3.utils.CommandOptions;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.json.parser.DocumentParser;
import t3.utils.mongo.parser.tree.Identifier;
import t3.utils.mongo.parser.tree.MethodCall;
import t3.utils.shell.lang.parse.BlockBodyContext;
import t3.utils.shell.lang.parse.ExpressionStatementContext;
import t3.utils.shell.parse.SingleExpressionContext;
import t3.utils.shell.parse.MemberAccessContext;

/**
 * A find or aggregate statement on a collection of the current database ({@code db.c.find(...)},
 * {@code db.getCollection("c").aggregate([...])}) read from the script's parse tree, with its
 * argument values, so that it can run through the driver instead of the shell. Only statements
 * whose arguments are literal values qualify.
 */
public class MongoQueryBuilder extends CollectionQuery {

    /** A method called on the query's result, such as sort or pretty. */
    public static class CursorMethod {
        private final String name;
        private final List<Object> args;

        CursorMethod(String name, List<Object> args) {
            this.name = name;
            this.args = args;
        }

        public String getName() {
            return name;
        }

        public List<Object> getArgs() {
            return args;
        }
    }

    private final boolean aggregate;
    private final boolean explain;
    private final AggregateArgs args;
    private final List<CursorMethod> cursorMethods;
    private CommandOptions options;

    /**
     * The database name is left null. The arguments are wrapped as AggregateArgs for a find too,
     * where they hold the filter and projection.
     */
    private MongoQueryBuilder(String collectionName, boolean aggregate, boolean explain, List<Object> args, List<CursorMethod> cursorMethods) {
        super(null, collectionName);
        this.aggregate = aggregate;
        this.explain = explain;
        this.args = new AggregateArgs(args);
        this.cursorMethods = cursorMethods;
    }

    /**
     * The query of a statement (a sourceElement node of the script's tree), or null when it is not
     * a find or aggregate on db's collection with literal arguments and supported cursor methods
     * (find: sort, skip, limit, pretty; aggregate: pretty).
     */
    public static MongoQueryBuilder fromStatement(ParserRuleContext statement, String script) {
        BlockBodyContext body = statement.getRuleContext(BlockBodyContext.class, 0);
        ExpressionStatementContext expressionStatement = body == null ? null : body.getRuleContext(ExpressionStatementContext.class, 0);
        // Only a statement whose expression list holds exactly one expression qualifies, so a
        // comma list such as a(), b() is rejected.
        if (expressionStatement == null || expressionStatement.getExpression() == null
                || expressionStatement.getExpression().getRuleContexts(SingleExpressionContext.class).size() != 1) {
            return null;
        }
        ParseTree expr = expressionStatement.getExpression().getRuleContext(SingleExpressionContext.class, 0);
        List<CursorMethod> chain = new ArrayList<>();
        // The outermost call comes first: for db.c.find({}).sort({a: 1}) the loop meets sort, then
        // find. Prepending keeps the chain in source order, [find, sort], and the loop stops at
        // the receiver db.c.
        while (expr instanceof MethodCall) {
            MethodCall call = (MethodCall) expr;
            List<Object> values = argumentValues(call, script);
            if (values == null) {
                return null;
            }
            chain.add(0, new CursorMethod(call.getMethodName().getText(), values));
            expr = call.getReceiver();
        }
        String collection = collectionName(expr, script);
        // With a bare db receiver, the first call must be getCollection with one string argument
        // and is removed. For db.getCollection("c").find(), this gives collection c and chain
        // [find].
        if (collection == null && isDb(expr) && !chain.isEmpty() && chain.get(0).getName().equals("getCollection")
                && chain.get(0).getArgs().size() == 1 && chain.get(0).getArgs().get(0) instanceof String) {
            collection = (String) chain.remove(0).getArgs().get(0);
        }
        // db.c with no call after it has an empty chain and does not qualify.
        if (collection == null || chain.isEmpty()) {
            return null;
        }
        // Explain is only recognized as an argument-less explain() directly followed by aggregate.
        // db.c.explain().find() takes the find branch with method explain and returns null.
        boolean explain = chain.size() > 1 && chain.get(0).getName().equals("explain") && chain.get(0).getArgs().isEmpty()
                && chain.get(1).getName().equals("aggregate");
        if (explain) {
            chain.remove(0);
        }
        CursorMethod method = chain.remove(0);
        if (method.getName().equals("aggregate")) {
            // After aggregate only pretty is allowed. The aggregate arguments are not checked here
            // and stay in AggregateArgs.
            if (chain.stream().anyMatch(m -> !m.getName().equals("pretty"))) {
                return null;
            }
            return new MongoQueryBuilder(collection, true, explain, method.getArgs(), chain);
        }
        // find takes at most a filter and a projection.
        if (!method.getName().equals("find") || method.getArgs().size() > 2) {
            return null;
        }
        MongoQueryBuilder query = new MongoQueryBuilder(collection, false, false, method.getArgs(), chain);
        List<Object> findArgs = method.getArgs();
        // && binds tighter than ||: this rejects a present first argument that is not a Document,
        // or a present second argument that is not a Document.
        if (!findArgs.isEmpty() && !(findArgs.get(0) instanceof Document)
                || findArgs.size() > 1 && !(findArgs.get(1) instanceof Document)) {
            return null;
        }
        query.setFilter(findArgs.isEmpty() ? null : (Document) findArgs.get(0));
        query.setProjection(findArgs.size() > 1 ? (Document) findArgs.get(1) : null);
        for (CursorMethod m : chain) {
            // Only the first argument of each method is read. A sort without a Document, or a skip
            // or limit without a number, falls through to the last branch and returns null. A
            // repeated sort, skip or limit keeps the last one.
            Object arg = m.getArgs().isEmpty() ? null : m.getArgs().get(0);
            if (m.getName().equals("sort") && arg instanceof Document) {
                query.setSort((Document) arg);
            } else if (m.getName().equals("limit") && arg instanceof Number) {
                // intValue truncates, so limit(2.9) becomes 2.
                query.setLimit(((Number) arg).intValue());
            } else if (m.getName().equals("skip") && arg instanceof Number) {
                query.setSkip(((Number) arg).intValue());
            } else if (!m.getName().equals("pretty")) {
                return null;
            }
        }
        return query;
    }

    private static boolean isDb(ParseTree expr) {
        return expr instanceof Identifier && expr.getText().equals("db");
    }

    /** The collection of db.name or db["name"], else null. */
    private static String collectionName(ParseTree expr, String script) {
        // The member access must start with db and have at least three children: db, "." and a
        // name, or db, "[", an index and "]".
        if (!(expr instanceof MemberAccessContext) || !isDb(expr.getChild(0)) || expr.getChildCount() < 3) {
            return null;
        }
        if (expr.getChild(1).getText().equals(".")) {
            return expr.getChild(2).getText();
        }
        // The bracket form needs exactly four children, and its index must read as a string, so
        // db[1] gives null.
        Object value = expr.getChildCount() == 4 ? valueOf((ParserRuleContext) expr.getChild(2), script) : null;
        return value instanceof String ? (String) value : null;
    }

    /** The values of the call's arguments, or null when one is not a literal value. */
    private static List<Object> argumentValues(MethodCall call, String script) {
        List<Object> values = new ArrayList<>();
        // The argument list is taken as the call's last child.
        ParserRuleContext arguments = (ParserRuleContext) call.getChild(call.getChildCount() - 1);
        // The children list is null when a call has no arguments; that case counts as an empty
        // argument list.
        for (ParseTree child : arguments.children == null ? List.<ParseTree>of() : arguments.children) {
            if (child instanceof ParserRuleContext) {
                for (SingleExpressionContext arg : ((ParserRuleContext) child).getRuleContexts(SingleExpressionContext.class)) {
                    Object value = valueOf(arg, script);
                    // The sentinel separates a failed read from a literal null, which is kept, so
                    // values may hold null.
                    if (value == NOT_A_VALUE) {
                        return null;
                    }
                    values.add(value);
                }
            }
        }
        return values;
    }

    private static final Object NOT_A_VALUE = new Object();

    /** The value of a literal expression, as the shell-JSON parser reads it. */
    private static Object valueOf(ParserRuleContext node, String script) {
        if (node.start == null || node.stop == null) {
            return NOT_A_VALUE;
        }
        // The argument's text is cut from the script between its first and last token; the stop
        // index is inclusive, hence the +1.
        String text = script.substring(node.start.getStartIndex(), node.stop.getStopIndex() + 1);
        try {
            // The text is wrapped as the value of field v so that any literal can be read as a
            // document field. For example, 5 becomes {v: 5\n}, which reads back as 5.
            return DocumentConverter.toDocument(new DocumentParser().parse("{v: " + text + "\n}", false)).get("v");
        } catch (JsonValidationException | RuntimeException e) {
            return NOT_A_VALUE;
        }
    }

    /** True for an aggregate, false for a find. */
    public boolean isAggregate() {
        return aggregate;
    }

    /** True for db.c.explain().aggregate(...). */
    public boolean isExplain() {
        return explain;
    }

    /** The aggregate call's arguments. */
    public AggregateArgs getArgs() {
        return args;
    }

    /** The methods called on the result. */
    public List<CursorMethod> getCursorMethods() {
        return cursorMethods;
    }

    public CommandOptions getOptions() {
        return options;
    }

    public void setOptions(CommandOptions options) {
        this.options = options;
    }

    /** The explain command of an aggregation. */
    public static Document buildExplainCommand(String collection, List<Document> pipeline, ExplainVerbosity verbosity, CommandOptions options) {
        // The options are merged into the aggregate document and replace any key of the same name.
        Document aggregate = new Document("aggregate", collection).append("pipeline", pipeline).append("cursor", new Document());
        if (options != null) {
            aggregate.putAll(options.toDocument());
        }
        // The verbosity sits next to the explain key at the top level, not inside the aggregate
        // document.
        return new Document("explain", aggregate).append("verbosity", verbosity.getValue());
    }

    /** Applies the options (none when null) to the aggregation. */
    public static <T> AggregateIterable<T> applyOptions(AggregateIterable<T> aggregate, CommandOptions options) {
        return options == null ? aggregate : options.applyTo(aggregate);
    }
}

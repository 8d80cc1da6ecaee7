package t3.dataman.listeners.query.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.tree.ParseTree;
import org.bson.Document;

import t3.utils.query.model.MongoQueryBuilder;
import t3.utils.shell.lang.parse.ShellParser;
import t3.utils.shell.lang.parse.ShellParserBuilder;
import t3.utils.shell.lang.parse.StatementContext;

/**
 * Reads a query from shell text: the first find or aggregate on a collection of db
 * ({@code db.c.find(...).sort(...)}, {@code db.getCollection("c").aggregate([...])}), with the
 * database of a preceding {@code use name}. An aggregation made of $match and $sort stages gives
 * its filter and sort; other stages are not read (null).
 */
public class MongoQueryParser {

    /**
     * A whole line starting with "use". The name runs up to whitespace or ';', so "use shop;"
     * gives "shop".
     */
    private static final Pattern USE = Pattern.compile("(?m)^\\s*use\\s+([^\\s;]+)");

    private final String text;

    public MongoQueryParser(String text) {
        this.text = text;
    }

    /** The query, or null when the text holds none that can be read. */
    public MongoQueryBuilder parse() {
        // Blank text gives null without parsing.
        if (text == null || text.isBlank()) {
            return null;
        }
        // The use lines are removed, so the parser sees only the query statements.
        String script = USE.matcher(text).replaceAll("");
        ShellParser parser = new ShellParserBuilder(script).buildParser();
        ParseTree tree = parser.parseProgram();
        // Any syntax error gives null, never a partial query.
        if (parser.getNumberOfSyntaxErrors() > 0) {
            return null;
        }
        List<StatementContext> statements = new ArrayList<>();
        collect(tree, statements);
        for (StatementContext statement : statements) {
            // Passes the stripped text that the tree was built from.
            MongoQueryBuilder query = MongoQueryBuilder.fromStatement(statement, script);
            // An aggregate whose pipeline cannot be read is passed over, and the next statement is
            // tried.
            if (query != null && (!query.isAggregate() || readPipeline(query))) {
                Matcher use = USE.matcher(text);
                // The database comes from the first use line in the text, or is null when there is
                // none.
                query.setDatabase(use.find() ? use.group(1) : null);
                return query;
            }
        }
        return null;
    }

    private static void collect(ParseTree node, List<StatementContext> out) {
        // Collects in document order and does not descend into a statement.
        if (node instanceof StatementContext) {
            out.add((StatementContext) node);
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collect(node.getChild(i), out);
        }
    }

    /** Takes the filter and sort of a $match/$sort pipeline; false for any other stage. */
    private static boolean readPipeline(MongoQueryBuilder query) {
        // The first argument must be the pipeline list.
        if (query.getArgs().size() == 0 || !(query.getArgs().getObject(0) instanceof List)) {
            return false;
        }
        for (Object stage : (List<?>) query.getArgs().getObject(0)) {
            // Each stage must have exactly one key. An empty pipeline passes with no filter and no
            // sort.
            if (!(stage instanceof Document) || ((Document) stage).size() != 1) {
                return false;
            }
            Document d = (Document) stage;
            if (d.get("$match") instanceof Document) {
                // A later $match replaces an earlier filter, and a later $sort an earlier sort.
                query.setFilter((Document) d.get("$match"));
            } else if (d.get("$sort") instanceof Document) {
                query.setSort((Document) d.get("$sort"));
            } else {
                return false;
            }
        }
        return true;
    }
}

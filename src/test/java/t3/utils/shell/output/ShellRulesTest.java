/*
 * Exercises the rules behind the shell jobs without a server or process. StatementSplitter turns a
 * script into spans that tests check for text, caret overlap and a following newline.
 * MongoQueryBuilder pulls a plain find or aggregate out of a span's source elements.
 * InvalidatingCallDetector checks parsed trees, and OutputPartSplitter cuts shell output into
 * typed parts.
 */
package t3.utils.shell.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;

import t3.utils.mongo.completion.ShellOutput;
import t3.utils.query.model.MongoQueryBuilder;
import t3.utils.shell.lang.parse.ShellParser;

/** The rules the shell jobs rest on: splitting, the statement at the caret, pulling out, invalidation, output parts. */
class ShellRulesTest {

    private static String text(String script, CommandSpan span) {
        // endIndex is inclusive, hence the +1, and strip() removes the whitespace around the
        // statement.
        return script.substring(span.startIndex, span.endIndex + 1).strip();
    }

    @Test
    void splitsStatementsAndFindsTheOneAtTheCaret() {
        String script = "var a = 1; db.c.find({a: a})\n\ndb.c.aggregate([\n  {$match: {}}\n])\n";
        List<CommandSpan> spans = StatementSplitter.split(script, false);
        // The semicolon and the blank line split statements, while the multi-line aggregate stays
        // one span.
        assertEquals(List.of("var a = 1;", "db.c.find({a: a})", "db.c.aggregate([\n  {$match: {}}\n])"),
                spans.stream().map(s -> text(script, s)).toList());
        int inAggregate = script.indexOf("$match");
        // A Point with equal ends is a collapsed caret at that offset; only the aggregate span
        // contains it.
        assertEquals(List.of(false, false, true), spans.stream().map(s -> s.overlaps(new Point(inAggregate, inAggregate))).toList());
        // the caret on the line after a statement still picks it
        int afterFind = script.indexOf("find") + "find({a: a})".length() + 1;
        assertTrue(spans.get(1).isFollowedByNewline(new Point(afterFind, afterFind)));
        // A script holding only a comment gives no spans at all.
        assertEquals(List.of(), StatementSplitter.split("// only a comment\n", false));
    }

    @Test
    void pullsOutOnlyLiteralFindsAndAggregatesOnDb() {
        // getCollection("c") gives the collection name; the filter, sort and limit are read from
        // the chained literal calls.
        String find = "db.getCollection(\"c\").find({a: {$gt: 1}}, {a: 1}).sort({a: -1}).limit(5)";
        MongoQueryBuilder q = MongoQueryBuilder.fromStatement(StatementSplitter.split(find, false).get(0).getSourceElements().get(0), find);
        assertEquals("c", q.getCollectionName());
        assertEquals(Document.parse("{a: {$gt: 1}}"), q.getFilter());
        assertEquals(Document.parse("{a: -1}"), q.getSort());
        assertEquals(5, q.getLimit());
        // Each of these needs the shell: a variable in the filter, a chained count, a sibling
        // database, a trailing toArray, or a receiver that is not db; each gives null.
        for (String shellOnly : List.of("db.c.find({a: x})", "db.c.find().count()", "db.getSiblingDB('x').c.find()",
                "db.c.aggregate([]).toArray()", "c.find()")) {
            assertNull(MongoQueryBuilder.fromStatement(StatementSplitter.split(shellOnly, false).get(0).getSourceElements().get(0), shellOnly), shellOnly);
        }
        // explain() before aggregate sets both flags, and the pipeline and options give two
        // arguments.
        String agg = "db.c.explain().aggregate([{$match: {a: 1}}], {allowDiskUse: true})";
        MongoQueryBuilder a = MongoQueryBuilder.fromStatement(StatementSplitter.split(agg, false).get(0).getSourceElements().get(0), agg);
        assertTrue(a.isAggregate() && a.isExplain());
        assertEquals(2, a.getArgs().size());
    }

    @Test
    void detectsCallsThatInvalidateTheConnection() {
        InvalidatingCallDetector detector = new InvalidatingCallDetector();
        // Each of these is flagged, including a logout that follows another statement in the same
        // script.
        for (String call : List.of("db.auth('u', 'p')", "connect('h:1/x')", "db.getMongo().setReadPref('secondary')", "x = new Mongo(); db.logout()")) {
            assertTrue(detector.check(new ShellParser(call).parse().getTree()), call);
        }
        // Auth on a sibling database, a plain find and a bare auth() call are not flagged.
        for (String call : List.of("db.getSiblingDB('a').auth('u', 'p')", "db.c.find()", "auth()")) {
            assertFalse(detector.check(new ShellParser(call).parse().getTree()), call);
        }
    }

    @Test
    void splitsOutputIntoDocumentsArraysAndText() {
        String out = "{ a: 1 }\n{\n  b: 'x'\n}\n[ 1, 2 ]\nsome text\n{ not json\n";
        List<OutputPart> parts = OutputPartSplitter.split(new ShellOutput(out, 7), ShellCommand.of(new ShellRequest("x", false, false)));
        // The two leading documents form one part of two documents, the array forms a second part,
        // and all remaining lines, including the unclosed brace, form one text part.
        assertEquals(List.of("StaticDocumentCollectionPart", "StaticArrayCollectionPart", "TextPart"),
                parts.stream().map(p -> p.getClass().getSimpleName()).toList());
        assertEquals(2, ((StaticDocumentCollectionPart) parts.get(0)).getDocuments().size());
        assertEquals("Documents", parts.get(0).getTitle());
        assertEquals("some text\n{ not json\n", ((TextPart) parts.get(2)).getProcessText());
    }
}

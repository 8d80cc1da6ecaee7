/*
 * Content assist for the IntelliShell editor, working from the text before the caret. Inside an
 * aggregate pipeline it hands off to AggregateCompletionProcessor. Otherwise complete tests a
 * fixed series of patterns in order and takes the first match to decide what is being typed,
 * gathering databases, collections, field paths or method names from the connector's completion
 * request and the shell protocol. prefix finds the partial word to replace with the same patterns,
 * and proposals keep only names that start with that word.
 */
package t3.dataman.mongodb.shell.assist;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import t3.utils.ShellEnvEntry;
import t3.utils.mongo.completion.AggregateCompletionProcessor;
import t3.utils.shell.cache.CompletionRequest;
import t3.utils.shell.session.api.ShellProtocol;

/**
 * Content assist of the IntelliShell editor: from the text before the caret it works out what
 * is being typed (a database, a collection after db., a method, a field inside a query document,
 * a variable) and offers the matching names of the running shell.
 */
public class CompletionProvider implements IContentAssistProcessor {
    /**
     * Group 1 holds a name written as db.getCollection("x") and group 2 one written as db.x, so
     * callers take whichever is not null.
     */
    private static final String COLL = "db\\.(?:getCollection\\([\"']([^\"']+)[\"']\\)|([\\w$]+))";
    /**
     * Group 1 is the partly typed database name after getSiblingDB(" or use, and it may be empty.
     */
    private static final Pattern DATABASE = Pattern.compile("(?:getSiblingDB\\(\\s*[\"']|\\buse\\s+)([\\w$-]*)$");
    private static final Pattern COLLECTION_NAME = Pattern.compile("getCollection\\(\\s*[\"']([^\"']*)$");
    /**
     * Matches only when no parenthesis follows the method's own, after a { or a comma and an
     * optional quote. Example: db.users.find({ na gives users in group 2 and na in group 3.
     */
    private static final Pattern FIELD = Pattern.compile(COLL + "\\.(?:find|findOne|countDocuments|deleteOne|deleteMany|updateOne|updateMany|distinct)\\([^()]*[{,]\\s*[\"']?([\\w$.]*)$");
    private static final Pattern COLLECTION_METHOD = Pattern.compile(COLL + "\\.([\\w$]*)$");
    private static final Pattern DB_MEMBER = Pattern.compile("\\bdb\\.([\\w$]*)$");
    /**
     * A dot after a closing parenthesis, as in db.c.find().so, which captures so.
     */
    private static final Pattern CURSOR_METHOD = Pattern.compile("\\)\\s*\\.([\\w$]*)$");
    private static final Pattern WORD = Pattern.compile("([\\w$]*)$");
    /** Inside an aggregate's pipeline (up to its first closing bracket). */
    private static final Pattern AGGREGATE = Pattern.compile(COLL + "\\.aggregate\\(\\s*\\[[^\\]]*$");

    private final MongoConnector connector;
    private final Supplier<Boolean> autoSuggest;
    private final Supplier<String> database;

    public CompletionProvider(MongoConnector connector, Supplier<Boolean> autoSuggest, Supplier<String> database) {
        this.connector = connector;
        this.autoSuggest = autoSuggest;
        this.database = database;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        String before = viewer.getDocument().get().substring(0, offset);
        Matcher aggregate = AGGREGATE.matcher(before);
        if (aggregate.find()) {
            // A stage of the pipeline: the stage operators and the collection's fields.
            String collection = aggregate.group(1) != null ? aggregate.group(1) : aggregate.group(2);
            // The collection is captured in a lambda, so the delegate sees the name found in the
            // text. Here offset equals the length of before.
            return new AggregateCompletionProcessor(connector.getCollectionFetcher(), database, () -> collection,
                    () -> new Pair<>(0, List.of())).computeCompletionProposals(before, offset);
        }
        // Each proposal replaces the typed prefix. Example: with "use ad" and the caret at 6, the
        // replacement starts at 4 and covers 2 characters.
        String prefix = prefix(before);
        List<ICompletionProposal> proposals = new ArrayList<>();
        for (String name : complete(before)) {
            proposals.add(new CompletionProposal(name, offset - prefix.length(), prefix.length(), name.length()));
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }

    private static String prefix(String before) {
        for (Pattern p : List.of(DATABASE, COLLECTION_NAME, FIELD)) {
            Matcher m = p.matcher(before);
            if (m.find()) {
                // The last group of each of these patterns is the partly typed name. For FIELD it
                // can contain dots, which WORD would stop at.
                return m.group(m.groupCount());
            }
        }
        Matcher m = WORD.matcher(before);
        return m.find() ? m.group(1) : "";
    }

    /** The names to offer at the end of the text (where the caret is), starting with what is typed. */
    public List<String> complete(String before) {
        CompletionRequest schema = connector.getCollectionFetcher();
        ShellProtocol protocol = connector.getProtocol();
        Set<String> names = new LinkedHashSet<>();
        Matcher m;
        // The first pattern that matches wins, so the order matters. DATABASE and COLLECTION_NAME
        // come before the patterns built on COLL, and FIELD comes before COLLECTION_METHOD,
        // because a query inside a call also ends inside a db.x expression.
        if ((m = DATABASE.matcher(before)).find()) {
            names.addAll(entryNames(schema == null ? null : schema.getDatabaseNames()));
        } else if ((m = COLLECTION_NAME.matcher(before)).find()) {
            names.addAll(entryNames(schema == null ? null : schema.getCollectionNamesByExpression("db")));
        } else if ((m = FIELD.matcher(before)).find()) {
            Map<String, List<ShellEnvEntry>> fields = schema == null ? null
                    : schema.getSampleDocumentsByExpression("db.getCollection(\"" + (m.group(1) != null ? m.group(1) : m.group(2)) + "\")");
            if (fields != null) {
                // Nested fields are joined with dots: the path address and the entry city give
                // address.city.
                fields.forEach((path, entries) -> entries.forEach(e -> names.add(path.isEmpty() ? e.getName() : path + "." + e.getName())));
            }
        } else if ((m = COLLECTION_METHOD.matcher(before)).find() && !ShellProtocol.DB_METHODS.contains(m.group(2))) {
            names.addAll(ShellProtocol.COLLECTION_METHODS);
        } else if ((m = DB_MEMBER.matcher(before)).find()) {
            names.addAll(entryNames(schema == null ? null : schema.getCollectionNamesByExpression("db")));
            names.addAll(ShellProtocol.DB_METHODS);
        } else if ((m = CURSOR_METHOD.matcher(before)).find()) {
            names.addAll(ShellProtocol.CURSOR_METHODS);
        } else {
            // When nothing more specific matches, the shell session's variables and the global
            // names are offered.
            protocol.getVariables().forEach(v -> names.add(v.getName()));
            names.addAll(ShellProtocol.GLOBALS);
        }
        String prefix = prefix(before).toLowerCase();
        List<String> result = new ArrayList<>();
        for (String name : names) {
            // The prefix match ignores case. A name exactly equal to the typed word is left out so
            // a finished word is not offered again. Example: for Fi, find is offered but Fi itself
            // is not.
            if (name.toLowerCase().startsWith(prefix) && !name.equals(prefix(before))) {
                result.add(name);
            }
        }
        return result;
    }

    /**
     * A null list gives no names; each entry is cast to ShellEnvEntry.
     */
    private static List<String> entryNames(List entries) {
        List<String> names = new ArrayList<>();
        if (entries != null) {
            for (Object e : entries) {
                names.add(((ShellEnvEntry) e).getName());
            }
        }
        return names;
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    /** With auto-suggest on, typing a dot opens the proposals. */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // The setting is read at each call, so turning auto-suggest on or off takes effect without
        // building a new provider.
        return Boolean.TRUE.equals(autoSuggest.get()) ? new char[] {'.'} : null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}

package t3.dataman.mongodb.editor.completion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import t3.utils.ShellEnvEntry;
import t3.utils.shell.cache.CompletionRequest;
import t3.utils.shell.mongo.completion.ShellContextSupplier;

/**
 * Content assist of an editor holding a piece of a shell script (such as one aggregation
 * stage): field names of the context's collection, as keys or as "$field" references, and the
 * aggregation operators after "$".
 */
public abstract class ShellCompletionProcessor implements IContentAssistProcessor {
    /** Aggregation stage and expression operators offered after "$". */
    private static final List<String> OPERATORS = List.of("$match", "$group", "$project", "$sort", "$limit", "$skip",
            "$unwind", "$lookup", "$addFields", "$count", "$sum", "$avg", "$min", "$max", "$push", "$first", "$last",
            "$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in", "$nin", "$and", "$or", "$not", "$exists", "$regex");
    /**
     * The word before the caret: an optional "$" then word characters and dots, e.g. "$addr.ci" at
     * the end of "{_id: $addr.ci". It can match empty, so find() always succeeds.
     */
    private static final Pattern WORD = Pattern.compile("(\\$?[\\w.]*)$");

    private final CompletionRequest request;
    private final ShellContextSupplier context;

    protected ShellCompletionProcessor(CompletionRequest request, ShellContextSupplier context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        return computeCompletionProposals(viewer.getDocument().get(), offset);
    }

    /** The proposals at the offset of the editor's text. */
    public abstract ICompletionProposal[] computeCompletionProposals(String docString, int documentOffset);

    /**
     * The proposals at offset of the text, which follows the script prefix (for a stage, the
     * earlier stages). The prefix is not run: the field names are those of the context's
     * collection. With references, a word starting with "$" is completed to "$field".
     */
    protected ICompletionProposal[] createProposals(String prefixScript, String text, int offset, boolean references) {
        // offset must not exceed the text's length.
        Matcher m = WORD.matcher(text.substring(0, offset));
        String word = m.find() ? m.group(1) : "";
        Set<String> names = new LinkedHashSet<>();
        // A null request, or no cached sample, leaves only the operators to offer.
        Map<String, List<ShellEnvEntry>> fields = request == null ? null
                : request.getSampleDocumentsInDb(context.getDatabaseName(), context.getCollectionName());
        if (fields != null) {
            fields.forEach((path, entries) -> entries.forEach(e -> {
                // Paths join with dots: path "address" and entry "city" give "address.city".
                // Top-level entries have an empty path.
                String name = path.isEmpty() ? e.getName() : path + "." + e.getName();
                // With references off the names stay bare, so after "$" only the operators can
                // match.
                names.add(word.startsWith("$") && references ? "$" + name : name);
            }));
        }
        if (word.startsWith("$")) {
            names.addAll(OPERATORS);
        }
        List<ICompletionProposal> proposals = new ArrayList<>();
        for (String name : names) {
            // The match is case-sensitive, and a name already typed in full is not offered.
            if (name.startsWith(word) && !name.equals(word)) {
                // Replaces the typed word: "$gr" at offset 10 replaces 7..10 with "$group" and
                // leaves the caret after it.
                proposals.add(new CompletionProposal(name, offset - word.length(), word.length(), name.length()));
            }
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // Typing "$" opens the proposals.
        return new char[] {'$'};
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

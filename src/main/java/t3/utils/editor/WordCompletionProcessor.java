/*
 * Offers completions for the identifier ending at the caret. Candidates are the mode's keywords
 * plus every word of at least three characters in the document. They are kept sorted and free of
 * duplicates, then filtered case-insensitively by the typed prefix. Each proposal replaces the
 * typed prefix with the whole word.
 */
package t3.utils.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Completes the word before the caret with the syntax mode's keywords and the words of the
 * document; used when the editor has no completion provider of its own.
 */
class WordCompletionProcessor implements IContentAssistProcessor {
    /**
     * One letter, underscore or dollar sign followed by two or more letters, digits, underscores
     * or dollar signs, so one- and two-character words are never collected.
     */
    private static final Pattern WORD = Pattern.compile("[\\p{L}_$][\\p{L}\\p{N}_$]{2,}");
    private final SyntaxMode mode;

    WordCompletionProcessor(SyntaxMode mode) {
        this.mode = mode;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        String text = viewer.getDocument().get();
        int start = offset;
        // Walks back over identifier characters to find where the word being typed starts; with no
        // such characters, the prefix is empty and all candidates match.
        while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
            start--;
        }
        String prefix = text.substring(start, offset).toLowerCase(Locale.ROOT);
        // A TreeSet removes duplicates between keywords and document words and gives the list in
        // sorted, case-sensitive order.
        TreeSet<String> words = new TreeSet<>(mode.keywords);
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            // Skips the word that ends exactly at the caret, which is usually the prefix being
            // typed, so it does not propose itself.
            if (m.end() != offset) {
                words.add(m.group());
            }
        }
        List<ICompletionProposal> proposals = new ArrayList<>();
        for (String word : words) {
            // Requiring a longer word drops exact matches. With the prefix "pri", "print" is kept,
            // while "pri" itself is not.
            if (word.toLowerCase(Locale.ROOT).startsWith(prefix) && word.length() > prefix.length()) {
                // Replaces the prefix region and leaves the caret after the inserted word. For
                // "pri" typed at offset 10, start is 7, length 3, and "print" puts the caret at
                // 12.
                proposals.add(new CompletionProposal(word, start, offset - start, word.length()));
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
        // With no activation characters, typing alone never triggers this processor; it answers
        // the auto-activation delay or an explicit request.
        return null;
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

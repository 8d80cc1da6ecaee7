/*
 * Configures a source viewer for one syntax mode. The content types are the default code partition
 * plus those of PartitionTypes. Each type gets a damager-repairer whose scanner colours it:
 * keywords, numbers and brackets in code, and one flat style each for comments and strings.
 * Completion uses the given processor, or a WordCompletionProcessor for the mode when none is
 * given. Tab width and a fixed undo depth complete the setup.
 */
package t3.utils.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.Colors;

/**
 * Colours, tab width, undo and completion of an editor in one syntax mode.
 */
class CodeViewerConfiguration extends SourceViewerConfiguration {
    /**
     * Decides the keyword list, the case handling and the fallback completion processor.
     */
    private final SyntaxMode mode;
    /**
     * May be null; getContentAssistant then falls back to word completion.
     */
    private final IContentAssistProcessor processor;
    private final int tabWidth;

    CodeViewerConfiguration(SyntaxMode mode, IContentAssistProcessor processor, int tabWidth) {
        this.mode = mode;
        this.processor = processor;
        this.tabWidth = tabWidth;
    }

    @Override
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
        // Index 0 holds the default content type, and the named partition types follow in their
        // declared order.
        String[] types = new String[PartitionTypes.CONTENT_TYPES.length + 1];
        types[0] = IDocument.DEFAULT_CONTENT_TYPE;
        System.arraycopy(PartitionTypes.CONTENT_TYPES, 0, types, 1, PartitionTypes.CONTENT_TYPES.length);
        return types;
    }

    @Override
    public int getTabWidth(ISourceViewer sourceViewer) {
        return tabWidth;
    }

    @Override
    public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
        // Keeps up to 256 undoable changes.
        return new TextViewerUndoManager(256);
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        add(reconciler, IDocument.DEFAULT_CONTENT_TYPE, codeScanner());
        // One scanner serves both comment types, because each returns only its default token and
        // so needs no per-partition rules.
        RuleBasedScanner comment = new RuleBasedScanner();
        comment.setDefaultReturnToken(token(new RGB(63, 127, 95), SWT.ITALIC));
        add(reconciler, PartitionTypes.LINE_COMMENT, comment);
        add(reconciler, PartitionTypes.BLOCK_COMMENT, comment);
        RuleBasedScanner string = new RuleBasedScanner();
        string.setDefaultReturnToken(token(new RGB(42, 0, 255), SWT.NORMAL));
        add(reconciler, PartitionTypes.STRING, string);
        return reconciler;
    }

    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant assistant = new ContentAssistant();
        // The processor is registered only for the default content type, so completion is not
        // offered inside comment or string partitions.
        assistant.setContentAssistProcessor(processor != null ? processor : new WordCompletionProcessor(mode),
                IDocument.DEFAULT_CONTENT_TYPE);
        assistant.enableAutoActivation(true);
        // Proposals open automatically after a 300 ms pause.
        assistant.setAutoActivationDelay(300);
        // With auto insert on, a single matching proposal is inserted without showing the list.
        assistant.enableAutoInsert(true);
        return assistant;
    }

    /**
     * Registers the same DefaultDamagerRepairer as both damager and repairer for the type, so
     * edited regions are re-scanned with that scanner.
     */
    private static void add(PresentationReconciler reconciler, String type, RuleBasedScanner scanner) {
        DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
        reconciler.setDamager(repairer, type);
        reconciler.setRepairer(repairer, type);
    }

    /**
     * Builds the scanner for the default code partition. Rules are tried in order at each
     * position: whitespace, then identifier words (keywords in bold, other words plain), then
     * numbers, then single brackets. Any other character falls back to the plain token.
     */
    private RuleBasedScanner codeScanner() {
        IToken plain = token(new RGB(0, 0, 0), SWT.NORMAL);
        WordRule words = new WordRule(new IWordDetector() {
            @Override
            public boolean isWordStart(char c) {
                return Character.isJavaIdentifierStart(c);
            }

            @Override
            public boolean isWordPart(char c) {
                return Character.isJavaIdentifierPart(c);
            }
        }, plain, mode.ignoresCase());
        IToken keyword = token(new RGB(127, 0, 85), SWT.BOLD);
        // Keywords are added as given. In SQL mode the WordRule was built to ignore case, so
        // "SELECT" also matches "select".
        mode.keywords.forEach(k -> words.addWord(k, keyword));
        RuleBasedScanner scanner = new RuleBasedScanner();
        // Digits are not identifier starts, so a number such as 42 skips the word rule and reaches
        // the NumberRule.
        scanner.setRules(new IRule[]{new WhitespaceRule(Character::isWhitespace), words,
                new NumberRule(token(new RGB(0, 0, 192), SWT.NORMAL)), new BracketRule(plain)});
        scanner.setDefaultReturnToken(plain);
        return scanner;
    }

    private static IToken token(RGB rgb, int style) {
        // Colours come from the shared Colors cache, and the null background leaves the widget's
        // own background showing.
        return new Token(new TextAttribute(Colors.getColor(rgb), null, style));
    }

    /** One bracket character as its own token, so bracket highlights can restyle it. */
    private static final class BracketRule implements IRule {
        /**
         * The token returned for a bracket; the configuration passes the plain code token.
         */
        private final IToken token;

        BracketRule(IToken token) {
            this.token = token;
        }

        @Override
        public IToken evaluate(ICharacterScanner scanner) {
            // The scanner reads an int so that EOF (-1) can be told apart; indexOf(int) then
            // matches it as a character.
            int c = scanner.read();
            if (c != ICharacterScanner.EOF && "{}()[]".indexOf(c) >= 0) {
                return token;
            }
            // Un-reading restores the position, so the next rule or the default token can consume
            // this character.
            scanner.unread();
            return Token.UNDEFINED;
        }
    }
}

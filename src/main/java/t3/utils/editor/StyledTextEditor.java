/*
 * Wraps a JFace SourceViewer in an SWT Composite, and the flag word given at construction decides
 * which features get installed: find/replace bar, undo manager, line-number ruler, current-line
 * highlight, bracket matching and read-only mode. The constructor builds the document first, then
 * creates and configures the viewer from the SyntaxMode and tab width, adds an annotation painter
 * for separator lines, and registers key, traverse, menu, caret, mouse and settings listeners.
 * handleKeyPressed checks a key binding map first and the find/replace bar second. Search and
 * replace use a cached list of match offsets, which selectMatch and replaceAllMatches check
 * against a fresh search. In MEGASHELL mode the caret steps past zero-width spaces, and cut and
 * copy remove them from the clipboard.
 */
package t3.utils.editor;

import com.google.common.collect.Streams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberChangeRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.utils.docsview.KeyBindingMap;
import t3.utils.BracketUtils;
import t3.utils.StateHolder;
import t3.utils.settings.SettingsListener;
import t3.utils.settings.SettingsStore;
import t3.utils.swt.CommentToggler;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.Colors;
import t3.utils.gui.FindReplaceBar;
import t3.utils.gui.SearchableText;
import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.gui.icons.IconType;
import t3.utils.gui.icons.Icons;
import t3.utils.gui.theming.Theme;
import t3.utils.editor.SyntaxMode;
import t3.utils.editor.SeparatorLineStrategy;
import t3.utils.editor.PartitionTypes;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.mongo.IdFormatter;

/**
 * Acts as the SearchableText handed to its own FindReplaceBar, so the bar's search operations land
 * on the methods at the end of this class.
 */
public class StyledTextEditor extends Composite implements SearchableText {

	/**
	 * Annotation type that links the annotations made by setSeparatorLines to the
	 * SeparatorLineStrategy registered on the painter; setSeparatorLines also filters on it to
	 * find the old separators.
	 */
	private static final String SEPARATOR_LINE_TYPE = "t3.annotation.separator.line";
	/**
	 * U+200B. In MEGASHELL mode the arrow-key handling steps the caret past it, and cut and copy
	 * strip it from the clipboard text.
	 */
	private static final String ZERO_WIDTH_SPACE = "\u200b";
	/**
	 * Flags combine with bitwise OR. For example, FLAG_UNDO | FLAG_READ_ONLY = 4 | 8 = 12. With
	 * flags 0 the editor has line numbers, line highlight, bracket matching and editing, but no
	 * undo and no find/replace bar.
	 */
	public static final int FLAG_FIND_REPLACE = 2;
	public static final int FLAG_UNDO = 1 << 2;
	public static final int FLAG_READ_ONLY = 1 << 3;
	/**
	 * From this flag on, a set bit switches a default feature off, while FLAG_FIND_REPLACE,
	 * FLAG_UNDO and FLAG_READ_ONLY switch behaviour on; each feature check tests exactly one of
	 * these bits.
	 */
	public static final int FLAG_NO_LINE_NUMBERS = 1 << 4;
	public static final int FLAG_NO_LINE_HIGHLIGHT = 1 << 5;
	public static final int FLAG_NO_BRACKET_MATCH = 1 << 6;
	/**
	 * For each pair, highlightMatchingBrackets looks for the opening bracket at the caret and the
	 * closing bracket just before it.
	 */
	private static final char[][] BRACKET_PAIRS = new char[][]{
			{'{', '}'},
			{'(', ')'},
			{'[', ']'}
	};

	/**
	 * Assigned only after the first resetDocument call, so that call finds it null and skips
	 * setDocument; the constructor attaches the document itself later.
	 */
	final SourceViewer sourceViewer;
	/**
	 * The same model is handed to every document that resetDocument installs, so separator
	 * annotations live in it and not in the document.
	 */
	private final AnnotationModel annotationModel;
	private IContentAssistProcessor contentAssistProcessor;
	private IDocument document;
	private FindReplaceBar findReplaceBar;
	/**
	 * Match start offsets from the last findAll. findAll must run before selectMatch, replaceMatch
	 * or replaceAllMatches read it.
	 */
	private List findMatches;
	Menu contextMenu;
	private final int flags;
	/**
	 * Chooses the partition scanner and the viewer configuration. Changing it has no effect until
	 * createPartitioner or createViewerConfiguration runs again, through resetDocument,
	 * reconnectPartitioner or reconfigure.
	 */
	private SyntaxMode editorType;
	Runnable selectAllCallback;
	/**
	 * setEnabled switches between this colour and the darkened one below; both are read at the end
	 * of the constructor.
	 */
	private Color defaultBackground;
	private Color disabledBackground;
	/**
	 * clearBracketHighlights recognises its own style ranges by this colour and the next one, so
	 * any range that has either colour as its background is cleared.
	 */
	private final Color bracketHighlight = Theme.get("editor.bracket-highlight",
			new RGB(153, 204, 255));
	private final Color unmatchedBracketHighlight = Theme.get("editor.unmatched-bracket-highlight",
			new RGB(255, 220, 220));
	/**
	 * Lets clearBracketHighlights skip the scan over all style ranges when nothing is highlighted.
	 */
	private boolean hasBracketHighlight;
	private final Color lineHighlight = Theme.get("editor.line-highlight",
			new RGB(0xff, 0xfa, 0xe3));
	/**
	 * Line that currently has the highlight background; -1 means no line has been painted yet.
	 */
	private int currentLine = -1;
	/**
	 * Text shown by showPendingPopup (bound to F1) and cleared after it is shown.
	 */
	private String pendingText;
	/**
	 * Kept in a field even when there is no line-number ruler, because the annotation column's
	 * paint listener fills its background with rulerBackground.
	 */
	private Color rulerForeground = Theme.get("editor.ruler-foreground", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
	private Color rulerBackground = Theme.get("editor.ruler-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	private LineNumberChangeRulerColumn lineNumberRuler = null;
	protected ToolBar toolBar;
	StateHolder stateHolder = new IdFormatter();
	Map attributes = null;
	Shell popupShell;

	public StyledTextEditor(final Composite parent, final int style, SyntaxMode editorType, int flags) {
		this(parent, style, editorType, flags, null, null);
	}

	public StyledTextEditor(final Composite parent, final int style, SyntaxMode editorType, int flags, IContentAssistProcessor contentAssistProcessor) {
		this(parent, style, editorType, flags, contentAssistProcessor, null);
	}

	/**
	 * The order matters: the find bar is created before the viewer so the one-column grid puts it
	 * above the text, and the document exists before the viewer is built.
	 */
	public StyledTextEditor(final Composite parent, final int style, SyntaxMode editorType, int flags, IContentAssistProcessor contentAssistProcessor, Runnable selectAllCallback) {
		super(parent, style);
		this.editorType = editorType;
		this.flags = flags;
		this.selectAllCallback = selectAllCallback;
		this.contentAssistProcessor = contentAssistProcessor;
		// A one-column GridLayout places children top to bottom in creation order.
		setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(5, 0).spacing(0, 0).build());
		if (hasFindReplace()) {
			findReplaceBar = new FindReplaceBar(this, SWT.NONE, this);
		}

		Font font = Fonts.get(FontKey.EDITOR_FONT, getDisplay());

		// Stays null under FLAG_NO_LINE_NUMBERS, and the SourceViewer is then built without a
		// ruler; column stays null too, so no paint listener is added for it.
		CompositeRuler ruler = null;
		AnnotationRulerColumn column = null;
		if (hasLineNumbers()) {
			ruler = new CompositeRuler();
			lineNumberRuler = new LineNumberChangeRulerColumn(new SharedTextColors(this));
			lineNumberRuler.setFont(font);
			ruler.addDecorator(0, lineNumberRuler);
			// The annotation column is 3 pixels wide and sits to the right of the line numbers
			// (decorator index 1).
			column = new AnnotationRulerColumn(3);
			ruler.addDecorator(1, column);
			// Called now, once lineNumberRuler exists, so the theme colours stored in the fields
			// reach the ruler.
			setRulerForeground(rulerForeground);
			setRulerBackground(rulerBackground);
		}

		final Composite viewerComposite = new Composite(this, SWT.NONE);
		viewerComposite.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		viewerComposite.setLayout(GridLayoutBuilder.createSimple().build());

		// create the document
		resetDocument("");

		// The document from resetDocument already exists; it is attached together with the
		// annotation model once the painter has been set up.
		sourceViewer = new SourceViewer(viewerComposite, ruler, SWT.H_SCROLL | SWT.V_SCROLL);
		sourceViewer.getControl().setLayoutData(GridDataBuilder.create().fill(true, true).build());

		final SettingsStore settings = SettingsStore.getInstance();
		// The configuration comes from the SyntaxMode and receives the content-assist processor,
		// so setCompletionProvider has to rebuild it.
		SourceViewerConfiguration configuration = createViewerConfiguration(settings.getTabWidth());
		sourceViewer.configure(configuration);
		// Editability here comes only from FLAG_READ_ONLY.
		sourceViewer.setEditable(isEditable());

		this.annotationModel = new AnnotationModel();
		AnnotationPainter painter = new AnnotationPainter(sourceViewer, new AnnotationAccess(this));
		// A private key that ties SEPARATOR_LINE_TYPE to the SeparatorLineStrategy inside this
		// painter; only this painter uses it.
		Object key = new Object();
		Color color = Theme.get("editor.separator-line", Colors.getColor(SeparatorLineStrategy.DEFAULT_COLOR));
		painter.addDrawingStrategy(key, new SeparatorLineStrategy());
		painter.addAnnotationType(SEPARATOR_LINE_TYPE, key);
		painter.setAnnotationTypeColor(SEPARATOR_LINE_TYPE, color);
		sourceViewer.addPainter(painter);

		// Attaching the annotation model with the document is what lets the painter draw separator
		// annotations.
		sourceViewer.setDocument(document, annotationModel);

		// set the right font
		final StyledText textWidget = sourceViewer.getTextWidget();
		textWidget.setData("@@_3T_COMPONENT_ID_@@", "INTELLISHELL_INPUT_CANVAS");
		textWidget.setFont(font);

		textWidget.addKeyListener(new KeyHandler(this));

		CommentToggler.install(textWidget);
		if (hasFindReplace()) {
			// While the find bar is visible, this traversal closes the bar and is vetoed, so it
			// does not also act on the dialog.
			textWidget.addTraverseListener(event -> {
				if (event.detail == SWT.TRAVERSE_ESCAPE && findReplaceBar.isFindBarVisible()) {
					findReplaceBar.setFindBarActive(false, false);
					event.doit = false;
				}
			});
		}

		// setup the undo manager
		IUndoManager undoManager = getSourceViewer().getUndoManager();
		// The viewer configuration may already have installed an undo manager. With FLAG_UNDO, one
		// with 256 undo levels is created and connected only if none exists; without the flag, any
		// existing manager is disconnected and removed, which resetUndo depends on.
		if (hasUndo()) {
			if(undoManager == null) {
				undoManager = new TextViewerUndoManager(256);
				getSourceViewer().setUndoManager(undoManager);
				undoManager.connect(getSourceViewer());
			}
		} else {
			if(undoManager != null) {
				undoManager.disconnect();
				getSourceViewer().setUndoManager(null);
			}
		}

		// setup the context menu
		this.contextMenu = new Menu(this);
		// One menu, owned by this composite, serves as the text widget's context menu.
		this.contextMenu.addMenuListener(new MenuShowListener(this));
		textWidget.setMenu(contextMenu);

		if (hasBracketMatch()) {
			installBracketListeners();
		}

		if (hasLineHighlight()) {
			installLineHighlighter();
		}

		textWidget.setWordWrap(false);

		// In JAVA_JSON mode, every mouse move or wheel event over the text hides popupShell
		// through hidePopup.
		if (editorType == SyntaxMode.JAVA_JSON) {
			sourceViewer.getTextWidget().addMouseTrackListener(new AttributeHoverListener(this));
			sourceViewer.getTextWidget().addMouseMoveListener(e -> {
				hidePopup();
			});

			sourceViewer.getTextWidget().addMouseWheelListener(e -> {
				hidePopup();
			});
		}

		// Only a change set that contains "editorTabWidth" triggers reconfigure; the listener is
		// removed on dispose so the store stops calling into a disposed editor.
		final SettingsListener listener = changed -> {
			if (changed.contains("editorTabWidth")) {
				reconfigure(settings.getTabWidth());
			}
		};

		settings.addListener(listener);
		addDisposeListener(e -> settings.removeListener(listener));

		if (column != null) {
			// Fills the annotation column with rulerBackground on each paint, so it matches the
			// line-number ruler.
			column.getControl().addPaintListener(e -> {
				final GC gc = e.gc;
				gc.setBackground(rulerBackground);
				gc.fillRectangle(e.x, e.y, e.width, e.height);
			});
		}

		defaultBackground = sourceViewer.getTextWidget().getBackground();
		// Colors.darken is given -15 and the current text background; setEnabled(false) uses the
		// result.
		disabledBackground = Colors.darken(defaultBackground, -15);
	}

	final void hidePopup() {
		// The popup is hidden only when DialogSizes.isUsable accepts the shell.
		if (DialogSizes.isUsable(popupShell)) {
			popupShell.setVisible(false);
		}
	}

	public Map getAttributes() {
      return attributes;
   }

   public void setAttributes(Map attributes) {
      this.attributes = attributes;
   }

   /**
    * Half-open range: with offset 5 and length 3, offsets 5, 6 and 7 are inside and 8 is not.
    */
   private boolean isInRegion(IRegion region, int offset) {
		return offset >= region.getOffset() && offset < region.getOffset() + region.getLength();
	}

	/**
	 * Builds a new Document every time, with a partitioner from the current editorType, and reuses
	 * the shared annotation model when the viewer exists.
	 */
	public void resetDocument(final String text) {
		this.document = new Document(text);
		IDocumentPartitioner partitioner = createPartitioner();
		if (partitioner != null) {
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		if (sourceViewer != null) {
			sourceViewer.setDocument(document, annotationModel);
		}
	}

	/**
	 * Disconnects and detaches the document's current partitioner before connecting a new one from
	 * the current editorType, for example after setEditorType; the text stays the same.
	 */
	public void reconnectPartitioner() {
		if (document != null) {
			IDocumentPartitioner documentPartitioner = document.getDocumentPartitioner();
			if(documentPartitioner != null) {
				documentPartitioner.disconnect();
				document.setDocumentPartitioner(null);
			}
			final IDocumentPartitioner partitioner = createPartitioner();
			if (partitioner != null) {
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
			}
		}
	}

	public IContentAssistProcessor getContentAssistProcessor() {
		return contentAssistProcessor;
	}

	/**
	 * Rebuilds the viewer configuration, because the processor only takes effect through
	 * createViewerConfiguration.
	 */
	public void setCompletionProvider(IContentAssistProcessor contentAssistProcessor) {
		this.contentAssistProcessor = contentAssistProcessor;
		reconfigure(SettingsStore.getInstance().getTabWidth());
	}

	/**
	 * unconfigure drops the previous configuration before configure installs the new one; the
	 * tab-width settings listener and setCompletionProvider both call this.
	 */
	public void reconfigure(final int tabWidth) {
		final SourceViewerConfiguration configuration = createViewerConfiguration(tabWidth);
		sourceViewer.unconfigure();
		sourceViewer.configure(configuration);
	}

	/**
	 * The colour is stored even without a ruler, so getRulerForeground and later rulers see it.
	 */
	public void setRulerForeground(final Color rulerForeground) {
		this.rulerForeground = rulerForeground;
		if (lineNumberRuler != null) {
			lineNumberRuler.setForeground(rulerForeground);
		}
	}

	/**
	 * Besides the line-number ruler, the annotation column's paint listener reads this field on
	 * each repaint.
	 */
	public void setRulerBackground(final Color rulerBackground) {
		this.rulerBackground = rulerBackground;
		if (lineNumberRuler != null) {
			lineNumberRuler.setBackground(rulerBackground);
		}
	}

	public void addTextFocusListener(FocusListener listener) {
		getSourceViewer().getTextWidget().addFocusListener(listener);
	}

	public void addModifyListener(ModifyListener listener) {
		getSourceViewer().getTextWidget().addModifyListener(listener);
	}

	/**
	 * Caret moves highlight brackets, and any selection change removes the highlights again.
	 */
	private void installBracketListeners() {
		sourceViewer.getTextWidget().addCaretListener(event -> highlightMatchingBrackets(event.caretOffset));
		sourceViewer.addSelectionChangedListener(event -> clearBracketHighlights());
		sourceViewer.getTextWidget().addFocusListener(new FocusHandler(this));
	}

	private void installLineHighlighter() {
		sourceViewer.getTextWidget().addCaretListener(event -> highlightCurrentLine(event.caretOffset));
	}

	private void highlightCurrentLine(int offset) {
		StyledText text = sourceViewer.getTextWidget();
		int newline = text.getLineAtOffset(offset);
		if (newline != currentLine) {
			if (currentLine >= 0) {
				try {
					text.setLineBackground(currentLine, 1, text.getBackground());
				} catch (RuntimeException e) {
					// ignore
				}
			}
			try {
				text.setLineBackground(newline, 1, lineHighlight);
			} catch (RuntimeException e) {
				// ignore
			}
		}
		if (newline == 0) {
			try {
				text.setLineBackground(newline, 1, lineHighlight);
			} catch (RuntimeException e) {
				// ignore
			}
		}
		currentLine = newline;
	}

	/**
	 * Runs later through asyncExec and checks again that the widget still exists. Offsets from 0
	 * to charCount are accepted. For "(a)" with the caret at 0, '(' is at the caret; with the
	 * caret at 3, ')' is at 2, so startOffset becomes 2. Only -2 from BracketUtils.findMatch
	 * suppresses the highlight, so other negative results reach highlightBracketPair.
	 */
	public void highlightMatchingBrackets(int offset) {
		Display.getDefault().asyncExec(() -> {
			StyledText text = sourceViewer.getTextWidget();
			if (text == null || text.isDisposed()) {
				return;
			}

			if (text.getSelectionCount() > 0) {
				// Don't highlight if we're making a selection
				return;
			}

			int charCount = text.getCharCount();
			if (offset < 0 || offset > charCount) {
				return;
			}

			if (hasBracketHighlight) {
				clearBracketHighlights();
			}

			String textContent = text.getText();

			for (char[] bracketPair : BRACKET_PAIRS) {
				char openingBracket = bracketPair[0];
				char closingBracket = bracketPair[1];

				if (offset < charCount && textContent.charAt(offset) == openingBracket) {
					int match = BracketUtils.findMatch(offset, textContent);
					if (match != -2) {
						highlightBracketPair(offset, match);
					}
				}

				if (offset > 0 && textContent.charAt(offset - 1) == closingBracket) {
					int startOffset = offset - 1;
					int match = BracketUtils.findMatch(startOffset, textContent);
					if (match != -2) {
						highlightBracketPair(startOffset, match);
					}
				}
			}
		});
	}

	/**
	 * Both offsets at 0 or above give the matched colour, otherwise the unmatched colour; with (4,
	 * -1) only offset 4 is painted. A character without a style range gets no highlight, because
	 * getStyleRangeAtOffset returns null for it.
	 */
	private void highlightBracketPair(int first, int second) {
		StyledText text = sourceViewer.getTextWidget();
		if (text == null || text.isDisposed()) {
			return;
		}

		Color color = first >= 0 && second >= 0 ? bracketHighlight : unmatchedBracketHighlight;
		for (int offset : new int[]{first, second}) {
			if (offset >= 0) {
				StyleRange range = text.getStyleRangeAtOffset(offset);
				if (range != null) {
					range.background = color;
					text.replaceStyleRanges(offset, 1, new StyleRange[]{range});
				}
			}
		}
		hasBracketHighlight = true;
	}

	/**
	 * Scans every style range and sets the background back to null wherever it equals either
	 * highlight colour, then resets the flag.
	 */
	final void clearBracketHighlights() {
		if (!hasBracketHighlight) {
			return;
		}

		StyledText text = sourceViewer.getTextWidget();
		if (text == null || text.isDisposed()) {
			return;
		}

		for (StyleRange range : text.getStyleRanges()) {
			if (range != null && (bracketHighlight.equals(range.background) ||
					unmatchedBracketHighlight.equals(range.background))) {
				range.background = null;
				text.replaceStyleRanges(range.start, range.length, new StyleRange[]{range});
			}
		}
		hasBracketHighlight = false;
	}

	public void setEditable(boolean editable) {
		sourceViewer.setEditable(editable);
	}

	final void handleKeyPressed(final KeyEvent event) {
		// The binding map is rebuilt on every key press. Bindings win over the find/replace bar,
		// which only sees keys the map does not handle.
		final KeyBindingMap keyBindings = createKeyBindings();
		if (keyBindings.handles(event.keyCode, event.stateMask)) {
			event.doit = false;
		} else if (hasFindReplace()) {
			if (findReplaceBar.handleKey(event.keyCode, event.stateMask)) {
				event.doit = false;
			}
		}
		// Arrow handling runs only if neither the bindings nor the find bar vetoed the key, and
		// only in MEGASHELL mode.
		if (event.doit && isMegaShell()) {
			StyledText text = sourceViewer.getTextWidget();
			// When the character right after the caret is a zero-width space, Left moves the caret
			// back one (never below 0).
			if (event.keyCode == SWT.ARROW_LEFT) {
				int caretOffset = text.getCaretOffset();
				if (caretOffset >= 0 && caretOffset < text.getCharCount() && ZERO_WIDTH_SPACE.equals(text.getTextRange(caretOffset, 1))) {
					text.setCaretOffset(Math.max(caretOffset - 1, 0));
				}
			}
			// Right moves the caret forward one when the character at the caret is a zero-width
			// space and the caret is before the last character. Example: 5 characters, caret 3,
			// ZWSP at 3, so the caret goes to 4; with the caret at 4 nothing happens.
			if (event.keyCode == SWT.ARROW_RIGHT) {
				int caretOffset = text.getCaretOffset();
				if (caretOffset < text.getCharCount() - 1 && ZERO_WIDTH_SPACE.equals(text.getTextRange(caretOffset, 1))) {
					text.setCaretOffset(Math.min(caretOffset + 1, text.getCharCount() == 0 ? 0 : text.getCharCount() - 1));
				}
			}
		}
	}

	 /**
	  * Adds items in this order: Select All, Cut, Copy, Paste, then undo and redo after a
	  * separator when FLAG_UNDO is set, then the find/replace items, then auto-completion after a
	  * separator when the viewer supports content assist. Enabled states reflect the selection and
	  * editability at the time of the call.
	  */
	 protected Menu fillContextMenu(final Menu menu) {
		// Select All
	 	addSelectAllItem(menu);

		MenuItem cutItem = new ActionMenuItem(menu, SWT.PUSH);
		cutItem.addSelectionListener(new CutListener(this));
		cutItem.setImage(Icons.get(IconType.Cut));
		cutItem.setText("C&ut");
		cutItem.setAccelerator(SWT.MOD1 + 'X');
		// Cut needs both a selection and a widget that is editable right now, so setEditable and
		// setEnabled affect it.
		cutItem.setEnabled(hasSelection() && sourceViewer.getTextWidget().getEditable());

		// Copy
		addCopyItem(menu, "&Copy");

		// Paste
		MenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.addSelectionListener(new PasteListener(this));
		item.setImage(Icons.get(IconType.Paste));
		item.setText("&Paste");
		item.setAccelerator(SWT.MOD1 + 'V');
		item.setEnabled(sourceViewer.getTextWidget().getEditable());

		// undo
		if (hasUndo()) {
			new MenuItem(menu, SWT.SEPARATOR);
			final MenuItem undoItem = new ActionMenuItem(menu, SWT.PUSH);
			undoItem.setText("Un&do");
			undoItem.setImage(Icons.get(IconType.Undo));
			undoItem.setAccelerator(SWT.MOD1 + 'Z');
			// Undo is enabled whenever a manager exists, while redo below also requires
			// redoable().
			if (getSourceViewer().getUndoManager() == null) {
				undoItem.setEnabled(false);
			} else {
				undoItem.setEnabled(true);
			}
			undoItem.addSelectionListener(new UndoListener(this));

			// redo
			final MenuItem redoItem = new ActionMenuItem(menu, SWT.PUSH);
			redoItem.setText("&Redo");
			redoItem.setImage(Icons.get(IconType.Redo));
			redoItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + 'Z');
			if (getSourceViewer().getUndoManager() == null) {
				redoItem.setEnabled(false);
			} else {
				redoItem.setEnabled(getSourceViewer().getUndoManager().redoable());
			}
			redoItem.addSelectionListener(new RedoListener(this));
		}

		addFindReplaceItems(menu);

		if (getSourceViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
			new MenuItem(menu, SWT.SEPARATOR);
			final ActionMenuItem autoCompleteItem = new ActionMenuItem(menu, SWT.PUSH);
			autoCompleteItem.prepare();
			autoCompleteItem.setText("Open Au&to-Completion");
			// The accelerator matches the Ctrl+Space binding in createKeyBindings.
			autoCompleteItem.setAccelerator(SWT.CTRL + ' ');
			autoCompleteItem.addSelectionListener(new AutoCompleteListener(this));
		}
		return menu;
	}

	public final void addSelectAllItem(Menu menu) {
		ActionMenuItem selectAllItem = new ActionMenuItem(menu, SWT.PUSH);
		selectAllItem.addSelectionListener(new SelectAllListener(this));
		selectAllItem.prepare();
		selectAllItem.setText("Select &All");
		selectAllItem.setAccelerator(SWT.MOD1 + 'A');
	}

	/**
	 * Copy is enabled only while text is selected; the label is given by the caller.
	 */
	public final void addCopyItem(Menu menu, String label) {
		MenuItem copyItem = new ActionMenuItem(menu, SWT.PUSH);
		copyItem.addSelectionListener(new CopyListener(this));
		copyItem.setImage(Icons.get(IconType.Copy));
		copyItem.setText(label);
		copyItem.setAccelerator(SWT.MOD1 + 'C');
		copyItem.setEnabled(hasSelection());
	}

	/**
	 * Adds nothing unless FLAG_FIND_REPLACE created the bar.
	 */
	public final void addFindReplaceItems(Menu menu) {
		if (hasFindReplace()) {
			findReplaceBar.addMenuItems(menu);
		}
	}

	private boolean hasFindReplace() {
		return hasFlag(FLAG_FIND_REPLACE);
	}

	private boolean hasUndo() {
		return hasFlag(FLAG_UNDO);
	}

	private boolean isMegaShell() {
		return editorType.equals(SyntaxMode.MEGASHELL);
	}

	private boolean hasLineNumbers() {
		return !hasFlag(FLAG_NO_LINE_NUMBERS);
	}

	private boolean hasLineHighlight() {
		return !hasFlag(FLAG_NO_LINE_HIGHLIGHT);
	}

	private boolean hasBracketMatch() {
		return !hasFlag(FLAG_NO_BRACKET_MATCH);
	}

	/**
	 * Does nothing without both an undo manager and FLAG_UNDO, or when there is nothing to undo.
	 * After an undo it sends an SWT.Modify event with no event data to the text widget's
	 * listeners.
	 */
	public void undo() {
		if (getSourceViewer().getUndoManager() == null) {
			return;
		}

		if (!hasUndo()) {
			return;
		}

		if (getSourceViewer().getUndoManager().undoable()) {
			getSourceViewer().getUndoManager().undo();
			getSourceViewer().getTextWidget().notifyListeners(SWT.Modify, null);
		}
	}

	/**
	 * Same checks as undo, based on redoable, followed by the same Modify notification.
	 */
	public void redo() {
		if (getSourceViewer().getUndoManager() == null) {
			return;
		}

		if (!hasUndo()) {
			return;
		}

		if (getSourceViewer().getUndoManager().redoable()) {
			getSourceViewer().getUndoManager().redo();
			getSourceViewer().getTextWidget().notifyListeners(SWT.Modify, null);
		}
	}

	/**
	 * Only for editors built with FLAG_UNDO or whose configuration supplies a manager; without
	 * FLAG_UNDO the constructor sets the manager to null.
	 */
	public void resetUndo() {
		getSourceViewer().getUndoManager().reset();
	}

	/**
	 * MOD1 is Ctrl, or Command on macOS. A binding that handles the key makes handleKeyPressed
	 * veto the event. The undo and redo bindings only apply while hasUndo holds, and Shift+MOD1+Z
	 * and MOD1+Y both redo.
	 */
	private KeyBindingMap createKeyBindings() {
		final KeyBindingMap keyBindings = new KeyBindingMap();
		keyBindings.bind(SWT.CTRL, ' ').run(() -> {
			if (sourceViewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
				sourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
			}
		});

		// F1 shows whatever setPendingText last stored.
		keyBindings.bindKey(SWT.F1).run(() -> showPendingPopup());

		// select all
		keyBindings.bind(SWT.MOD1, 'a').run(() -> {
			sourceViewer.getTextWidget().selectAll();
			if (selectAllCallback != null) {
				selectAllCallback.run();
			}
		});

		// cut
		keyBindings.bind(SWT.MOD1, 'x').run(() -> {
			StyledText text = sourceViewer.getTextWidget();
			// Cut needs a non-empty selection and an editable widget; copy below only needs the
			// selection.
			if (!text.getSelectionText().isEmpty() && text.getEditable()) {
				cut(text);
			}
		});

		// copy
		keyBindings.bind(SWT.MOD1, 'c').run(() -> {
			StyledText text = sourceViewer.getTextWidget();
			if (!text.getSelectionText().isEmpty()) {
				copySelection(text);
			}
		});

		keyBindings.bind(SWT.MOD1, 'z').when(x -> hasUndo()).run(this::undo);
		keyBindings.bind(SWT.MOD1 | SWT.SHIFT, 'z').when(x -> hasUndo()).run(this::redo);
		keyBindings.bind(SWT.MOD1, 'y').when(x -> hasUndo()).run(this::redo);
		return keyBindings;
	}

	/**
	 * Cuts through the widget, then in MEGASHELL mode removes zero-width spaces from the clipboard
	 * copy; the text that stays in the editor keeps them.
	 */
	public void cut(StyledText text) {
		text.cut();
		if (isMegaShell()) {
			removeZeroWidthSpacesFromClipboard();
		}
	}

	/**
	 * Needs FLAG_FIND_REPLACE, because findReplaceBar is only created with it. The same holds
	 * for paste and the find bar methods below.
	 */
	public void copy() {
		if (findReplaceBar.isFindBarVisible()) {
			findReplaceBar.copy();
		} else {
			copySelection(sourceViewer.getTextWidget());
		}
	}

	/**
	 * Same post-processing as cut, applied after a plain widget copy.
	 */
	public void copySelection(StyledText text) {
		text.copy();
		if (isMegaShell()) {
			removeZeroWidthSpacesFromClipboard();
		}
	}

	public void paste() {
		if (findReplaceBar.isFindBarVisible()) {
			findReplaceBar.paste();
		} else {
			pasteText(sourceViewer.getTextWidget());
		}
	}

	/**
	 * Checks FLAG_READ_ONLY through isEditable, not the widget's current state set by setEditable
	 * or setEnabled.
	 */
	public void pasteText(StyledText text) {
		if (isEditable()) {
			text.paste();
		}
	}

	public void removeZeroWidthSpacesFromClipboard() {
		Clipboard clipboard = new Clipboard(getDisplay());
		try {
			TextTransfer textTransfer = TextTransfer.getInstance();
			Object contents = clipboard.getContents(textTransfer);
			if (contents instanceof String) {
				String result = ((String) contents).replaceAll(ZERO_WIDTH_SPACE, "");
				clipboard.setContents(new Object[]{result}, new Transfer[]{textTransfer});
			}
		} catch (Throwable e) {
			Logger.error(e, "Can't remove 0-width spaces from clipboard");
		} finally {
			clipboard.dispose();
		}
	}

	public IDocument getDocument() {
		return document;
	}

	public int getTopIndex() {
		return sourceViewer.getTopIndex();
	}

	public void setTopIndex(int topIndex) {
		sourceViewer.setTopIndex(topIndex);
	}

	public void formatText() {
		sourceViewer.doOperation(ISourceViewer.FORMAT);
	}

	public SourceViewer getSourceViewer() {
		return sourceViewer;
	}

	/** Same as getSourceViewer. */
	public SourceViewer getViewer() {
		return sourceViewer;
	}

	public int getLineHeight() {
		return sourceViewer.getTextWidget().getLineHeight();
	}

	public boolean hasSelection() {
		return sourceViewer.getTextWidget().isTextSelected();
	}

	/**
	 * Selects a range.
	 *
	 * @param startPosition The start position.
	 * @param endPosition The end position.
	 */
	public void setSelection(final int startPosition, final int endPosition) {
		// Positions that fall between '\r' and '\n' are pulled back one place before the selection
		// is scrolled into view.
		setSelectionSafely(startPosition, endPosition);
		sourceViewer.getTextWidget().showSelection();
	}

	/**
	 * Example: for "a\r\nb", position 2 is the '\n' after '\r' and becomes 1. If the widget still
	 * throws IllegalArgumentException, the selection falls back to (0, 0).
	 */
	private void setSelectionSafely(final int startPosition, final int endPosition) {
		String textContent = sourceViewer.getTextWidget().getText();
		int safeStart = isInsideCrLf(textContent, startPosition) ? startPosition - 1 : startPosition;
		int safeEnd = isInsideCrLf(textContent, endPosition) ? endPosition - 1 : endPosition;
		try {
			sourceViewer.getTextWidget().setSelection(safeStart, safeEnd);
		} catch (IllegalArgumentException e) {
			sourceViewer.getTextWidget().setSelection(0, 0);
		}
	}

	private boolean isInsideCrLf(String textContent, int position) {
		// Position 0 and positions at or past the end never count, which keeps both charAt calls
		// in range.
		return position > 0 && position < textContent.length() && textContent.charAt(position) == '\n' && textContent.charAt(position - 1) == '\r';
	}

	/** Scrolls the selection into view. */
	public void revealSelection() {
		sourceViewer.getTextWidget().showSelection();
	}

	/** Replaces the whole text through the document; the caret keeps its offset where it can. */
	public void replaceText(String text, boolean undoRedoSupport) {
		int caret = sourceViewer.getTextWidget().getCaretOffset();
		setDocumentText(text, undoRedoSupport);
		// The caret keeps its old offset, capped at the new length: caret 40 with a 10-character
		// text ends at 10.
		sourceViewer.getTextWidget().setCaretOffset(Math.min(caret, text.length()));
	}

	public Menu getContextMenu() {
		return contextMenu;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getSourceViewer().setEditable(enabled);
		// Also forces setEditable(enabled) regardless of FLAG_READ_ONLY, and repaints every line
		// background, which covers the current-line highlight too.
		getSourceViewer().getTextWidget().setBackground(enabled ? defaultBackground : disabledBackground);
		getSourceViewer().getTextWidget().setLineBackground(0, getSourceViewer().getTextWidget().getLineCount(), enabled ? defaultBackground : disabledBackground);
	}

	public void setPendingText(final String text) {
		this.pendingText = text;
	}

	public void showPendingPopup() {
		// The field is cleared after the dialog call, so each stored text is shown once.
		Dialogs.showMessage(getShell(), pendingText);
		pendingText = null;
	}

	/**
	 * Demo: a shell with a JAVA_JSON editor with find/replace, sample text and a button wired to
	 * SeparatorLinesButtonListener, run by the usual SWT read-and-dispatch loop until the shell
	 * closes.
	 */
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);

		shell.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).build());

		StyledTextEditor editor = new StyledTextEditor(shell, SWT.BORDER, SyntaxMode.JAVA_JSON, FLAG_FIND_REPLACE);
		editor.setLayoutData(GridDataBuilder.createSpan().hint(4, 4).fill(true, true).build());
		editor.getDocument().set("function() () ()");
		Button button = new Button(shell, SWT.NONE);
		button.setText("doSth");
		button.addSelectionListener(new SeparatorLinesButtonListener(editor));
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	public Color getRulerBackground() {
		return rulerBackground;
	}

	public Color getRulerForeground() {
		return rulerForeground;
	}

	/**
	 * Reads from the document, while setText writes through the text widget.
	 */
	public String getText() {
		return getDocument().get();
	}

	public void setText(String string) {
		setTextInternal(string, true);
	}

	/**
	 * When undoRedoSupport is true and a manager exists, the manager is disconnected while the
	 * widget text is set and then reconnected, so it is not listening during the change; with
	 * false the change happens while it is connected.
	 */
	public void setTextInternal(String string, boolean undoRedoSupport) {
		IUndoManager undoManager = sourceViewer.getUndoManager();
		if(undoManager != null && undoRedoSupport) {
			undoManager.disconnect();
		}

		sourceViewer.getTextWidget().setText(string);

		if(undoManager != null && undoRedoSupport) {
			undoManager.connect(sourceViewer);
		}
	}

	public void setDocumentContent(String content) {
		setDocumentText(content, true);
	}

	/**
	 * Same disconnect and reconnect pattern as setTextInternal, but the text goes through
	 * IDocument.set.
	 */
	public void setDocumentText(String content, boolean undoRedoSupport) {
		IUndoManager undoManager = sourceViewer.getUndoManager();
		if(undoManager != null && undoRedoSupport) {
			undoManager.disconnect();
		}

		getDocument().set(content);

		if(undoManager != null && undoRedoSupport) {
			undoManager.connect(sourceViewer);
		}
	}

	/**
	 * Changes only the field; call reconnectPartitioner or reconfigure for it to take effect.
	 */
	public void setEditorType(SyntaxMode type) {
		this.editorType = type;
	}

	/**
	 * Each element must be an Integer and is used as a character offset (a Position of length 0),
	 * not as a line number. All old separators are swapped in one replaceAnnotations call, so an
	 * empty collection removes them all, and duplicate offsets each get their own annotation.
	 */
	public void setSeparatorLines(Collection indices) {
		Annotation[] existing = Streams.stream(annotationModel.getAnnotationIterator())
				.filter(a -> a.getType().equals(SEPARATOR_LINE_TYPE))
				.toArray(Annotation[]::new);
		Map separators = new HashMap();
		for (Integer index : (Collection<Integer>) indices) {
			Annotation separator = new Annotation(SEPARATOR_LINE_TYPE, false, null);
			separators.put(separator, new Position(index));
		}
		annotationModel.replaceAnnotations(existing, separators);
	}

	/**
	 * A new scanner and partitioner on each call; the shown implementation never returns null, so
	 * the null checks in the callers matter only for overrides.
	 */
	public IDocumentPartitioner createPartitioner() {
		IPartitionTokenScanner scanner = editorType.newPartitionScannerInstance();
		return new FastPartitioner(scanner, PartitionTypes.CONTENT_TYPES);
	}

	public SourceViewerConfiguration createViewerConfiguration(final int tabWidth) {
		return editorType.newViewerConfigurationInstance(contentAssistProcessor, this, tabWidth);
	}

	/**
	 * Example: flags 12 (FLAG_UNDO | FLAG_READ_ONLY) & 4 gives 4, so true; 12 & FLAG_FIND_REPLACE
	 * (2) gives 0, so false.
	 */
	private boolean hasFlag(int flag) {
		return (this.flags & flag) != 0;
	}

	@Override
	public boolean isEditable() {
		return !hasFlag(FLAG_READ_ONLY);
	}

	/**
	 * Matches are refreshed right after the bar is shown or hidden.
	 */
	@Override
	public void setFindBarActive(boolean active, boolean polite) {
		findReplaceBar.setFindBarActive(active, polite);
		findReplaceBar.refreshMatches();
	}

	/**
	 * The backward argument is ignored; the offsets are cached for selectMatch and the replace
	 * methods, and their count is returned.
	 */
	@Override
	public int findAll(String pattern, boolean caseSensitive, boolean backward) {
		findMatches = findAllMatches(pattern, caseSensitive);
		return findMatches.size();
	}

	/**
	 * Plain forward search: wholeWord and regular expressions are off. Each search restarts one
	 * character after the previous match start, so overlapping matches count; "aa" in "aaa" gives
	 * [0, 1]. The loop ends when find returns null. After a BadLocationException the matches found
	 * so far are returned.
	 */
	public List findAllMatches(String pattern, boolean caseSensitive) {
		final FindReplaceDocumentAdapter findAdapter = new FindReplaceDocumentAdapter(sourceViewer.getDocument());

		int fromOffset = 0;
		List matches = new ArrayList();
		try {
			while(fromOffset > -1) {
				IRegion region = findAdapter.find(fromOffset, pattern, true, caseSensitive, false, false);
				if(region == null) {
					return matches;
				}
				fromOffset = region.getOffset();
				matches.add(region.getOffset());
				fromOffset++;
			}
		} catch (BadLocationException e) {
			Logger.error("Problem finding document", e);
		}
		return matches;
	}

	@Override
	public void closeFindBar() {
		if(findReplaceBar.isFindBarActive()) {
			findReplaceBar.closeFindBar();
		}
	}

	@Override
	public boolean selectMatch(final int matchIndex) {
		// Returns false when a fresh search differs from the cache or finds nothing; matchIndex
		// itself is not range-checked.
		if(hasMatchesChanged() || findMatches.size() == 0) {
			return false;
		}

		// Searches forward from the cached offset and succeeds only if the match is selected at
		// exactly that offset.
		return sourceViewer.getFindReplaceTarget().findAndSelect(
				(Integer) findMatches.get(matchIndex),
				findReplaceBar.getSearchText(),
				true,
				findReplaceBar.isCaseSensitive(),
				false) == (Integer) findMatches.get(matchIndex);
	}

	/**
	 * Compares both lists by size, then offset by offset.
	 */
	private boolean hasMatchesChanged() {
		final List matches = findAllMatches(findReplaceBar.getSearchText(), findReplaceBar.isCaseSensitive());
		if (matches.size() != findMatches.size()) {
			return true;
		}
		for (int i = 0; i < matches.size(); ++i) {
			if (((Integer) matches.get(i)).intValue() != ((Integer) findMatches.get(i)).intValue()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void clearSelection() {
		// Collapses the selection to offset 0.
		sourceViewer.setSelectedRange(0, 0);
	}

	@Override
	public void searchAgain() {
		findReplaceBar.searchAgain();
	}

	@Override
	public void cancelFindBar() {
		findReplaceBar.cancelFindBar();
	}

	@Override
	public boolean isFindBarActive() {
		return findReplaceBar.isFindBarActive();
	}

	@Override
	public void replaceMatch(int matchIndex, String replaceText) {
		// Replaces only after selectMatch succeeded and the selection starts at the cached offset.
		// Example: target 10 with search text "abc" selects 10 to 13 and replaces it.
		if (!selectMatch(matchIndex)) {
			return;
		}

		int offset = sourceViewer.getTextWidget().getSelection().x;
		Integer target = (Integer) findMatches.get(matchIndex);
		if (target < 0 || offset != target) {
			return;
		}

      sourceViewer.getTextWidget().setSelection(target, target + findReplaceBar.getSearchText().length());
		sourceViewer.getFindReplaceTarget().replaceSelection(replaceText);
	}

	@Override
	public void replaceAllMatches(String replacementText) {
		// Walks from the last match to the first, so replacing a later match never moves the
		// offsets of earlier ones.
		for(int i = findMatches.size() - 1 ; i > -1 ; i--) {
			replaceMatch(i, replacementText);
			// The cached list is searched again after each replacement (earlier matches keep their
			// offsets), so the next selectMatch sees no changed match list even when the replacement
			// text matches the pattern; an overlapping earlier match that is gone is skipped.
			findMatches = findAllMatches(findReplaceBar.getSearchText(), findReplaceBar.isCaseSensitive());
			// Clamps i when the fresh list has shrunk: with 3 matches, replacing index 2 and
			// getting 2 matches back gives min(2, 2) = 2, and the loop step moves on to 1.
			i = Math.min(i, findMatches.size());
		}
		// Refreshes the bar after all replacements.
		findReplaceBar.searchAgain();
	}

	@Override
	public String getSelectedText() {
		return sourceViewer.getTextWidget().getSelectionText();
	}

	@Override
	public void addFindBarMenu(Menu parentMenu) {
		findReplaceBar.addMenuItems(parentMenu);
	}

	@Override
	public void setFocusable(boolean focusable) {
		// ignored
	}

	@Override
	public boolean isFindBarVisible() {
		return findReplaceBar.isFindBarVisible();
	}

	/** Sets the font of the editor's text. */
	public void setEditorFont(org.eclipse.swt.graphics.Font font) {
		// Changes only the text widget; the line-number ruler keeps the font it received in the
		// constructor.
		getSourceViewer().getTextWidget().setFont(font);
	}
}

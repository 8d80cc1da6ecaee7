/*
 * Hosts an editor tab where the user types mongo shell scripts, runs them through a background
 * shell process and sees each result in its own tab. The constructors build the widgets: a
 * horizontal splitter holding the shell panel and a visual query builder, a header stack that
 * switches between a restart link and a connection data panel, a toolbar, the script editor and a
 * result tab folder. connect() creates the shell runner and the completion back end, and
 * startShellAsync then starts the command queue on a daemon thread and enables the toolbar once
 * the shell answers. Each execution parses the script for errors, submits it to the command queue
 * and passes every returned output part to showResult, which picks a view for it and refreshes the
 * connection header. When the shell dies the panel offers a restart, and its whole state can be
 * written to and rebuilt from an IntelliShellSnapshot.
 */
package t3.dataman.intellishell;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.listeners.DataPanel;
import t3.dataman.listeners.AppController;
import t3.dataman.listeners.ViewType;
import t3.dataman.history.HistoryEntry;
import t3.dataman.mongodb.shell.assist.CompletionProvider;
import t3.dataman.mongodb.shell.assist.MongoConnector;
import t3.process.ShellProcessFactory;
import t3.utils.DocumentHost;
import t3.utils.DocumentType;
import t3.utils.Platform;
import t3.utils.ScriptContainer;
import t3.utils.ScriptDocument;
import t3.utils.ScriptUtils;
import t3.utils.ShellEnvEntry;
import t3.utils.TextUtils;
import t3.utils.DaemonThread;
import t3.utils.analytics.UsageLogger;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionSettings;
import t3.utils.connman.ProgressDialog;
import t3.utils.connman.ProgressReporter;
import t3.utils.connman.server.ReplicaMemberDescription;
import t3.utils.connman.server.MongoServer;
import t3.utils.connman.server.ShardedServerDescription;
import app.utils.docsview.ArrayResultPanel;
import app.utils.docsview.DocsView;
import app.utils.docsview.SourceDocsView;
import app.utils.docsview.Exportable;
import app.utils.docsview.KeyBindingMap;
import app.utils.docsview.PrimaryDocsView;
import t3.utils.docsview.controllers.CursorDocsView;
import t3.utils.editor.SyntaxMode;
import t3.utils.editor.StyledTextEditor;
import t3.utils.connman.ConnectionException;
import t3.utils.export.ExportOptions;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.EditorActions;
import t3.utils.gui.ExecutionStatusBar;
import t3.utils.gui.FocusArea;
import t3.utils.gui.ScopedHost;
import t3.utils.gui.TextActions;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.Icon;
import t3.utils.gui.icons.Icons;
import t3.utils.history.search.QueryManagerDialog;
import t3.utils.history.search.SubTab;
import t3.utils.history.search.ManagerTab;
import t3.utils.launch.ShellManager;
import t3.utils.prefs.AppPreferences;
import t3.utils.query.model.CollectionQuery;
import t3.utils.shell.PlainFormatter;
import t3.utils.format.ObjectLiteralFormatter;
import t3.utils.shell.lang.parse.ShellLexer;
import t3.utils.shell.lang.parse.ShellLexerBuilder;
import t3.utils.shell.lang.parse.ShellParser;
import t3.utils.shell.lang.parse.ShellParserBuilder;
import t3.utils.shell.lang.parse.StatementContext;
import t3.utils.shell.output.StaticArrayCollectionPart;
import t3.utils.shell.output.LiveCollectionCommand;
import t3.utils.shell.output.LiveCursorPart;
import t3.utils.shell.output.LiveDocumentCollectionPart;
import t3.utils.shell.output.StaticDocumentCollectionPart;
import t3.utils.shell.output.TextPart;
import t3.utils.shell.output.AggregateCommand;
import t3.utils.shell.output.OutputPart;
import t3.utils.shell.output.ShellCommand;
import t3.utils.shell.output.CommandQueue;
import t3.utils.shell.output.RawShellOutputPart;
import t3.utils.shell.output.CommandRunner;
import t3.utils.shell.output.CommandSpan;
import t3.utils.shell.output.ShellRequest;
import t3.utils.shell.output.StatementSplitter;
import t3.utils.mongo.completion.ServerSupplier;
import t3.utils.mongo.completion.ShellOutput;
import t3.utils.mongo.completion.ShellSession;
import t3.utils.mongo.completion.ShellStatus;
import t3.utils.shell.cache.CompletionRequest;
import t3.utils.shell.session.api.ShellConnection;
import t3.utils.shell.session.api.ShellProtocol;
import t3.utils.snapshot.Snapshot;
import t3.utils.snapshot.SnapshotContext;
import t3.utils.swt.CancellableProgress;
import t3.utils.swt.ColorProvider;
import t3.utils.swt.CommentToggler;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.ResultTabFolder;
import t3.utils.swt.SashPanel;
import t3.utils.swt.base.BaseComposite;

public final class IntelliShellComposite extends BaseComposite implements ColorProvider, DocumentHost, ScriptDocument, ScriptContainer,
    Exportable, EditorActions, ScopedHost
{
   // \s = ' ', '\t', '\n', '\x0B', '\f', '\r'
   public static final Pattern separatorPattern = Pattern.compile("[\\s;]*");
   /**
    * Snapshot key for the shell panel's weight in the splitter; saveWeights and restoreWeights
    * write the same key text literally, so a rename has to change all three places.
    */
   private static final String intellishellWeightKey = "intellishellWeight";
   /**
    * Snapshot key for the query builder's weight in the splitter, paired with the key above.
    */
   private static final String visQueryWeightKey = "visQueryWeight";

   /**
    * Builds the composite (connecting it when a connection is passed) and only then calls
    * initialize from the base class, so that step sees finished widgets. The shell's command queue
    * is not started here; callers still need startShellAsync.
    */
   public static IntelliShellComposite create(final Composite parent, final int style, final Connection connection,
       final String databaseName, final String collectionName, final AppController appWindow, final ServerSupplier connectionString,
       final ColorProvider colorProvider) throws ConnectionException
   {
      final IntelliShellComposite intellishell = new IntelliShellComposite(parent, style, connection, databaseName, collectionName, appWindow,
          connectionString, colorProvider);
      intellishell.initialize();
      return intellishell;
   }

   /**
    * Builds every widget through the other constructor first, because connect() needs the editor
    * and the data panel. With a null connection nothing is connected and the toolbar stays
    * disabled.
    */
   private IntelliShellComposite(final Composite parent, final int style, final Connection connection, final String databaseName,
       final String collectionName, final AppController controller,  final ServerSupplier connectionSupplier,
       final ColorProvider colorProvider) throws ConnectionException
   {
      this(parent, style, databaseName, collectionName, controller, connectionSupplier, colorProvider);

      if (connection != null) {
         setConnection(connection);
         this.connect();
      }
   }

   /**
    * Builds the widget tree in a fixed order: splitter, query builder, header stack, toolbar,
    * editor, result folder and finally the history bar. The history bar goes last because it is
    * added to stackContainer, which createConnectingPanel creates.
    */
   private IntelliShellComposite(final Composite parent, final int style, final String databaseName, final String collectionName,
       final AppController controller, final ServerSupplier connectionSource, final ColorProvider colorProvider)
   {
      super(parent, style, null);
      this.databaseName = databaseName;
      this.collectionName = collectionName;
      appWindow = controller;
      this.connectionSource = connectionSource;
      this.colorProvider = colorProvider;

      // The three toggles are read before createToolbar runs, because the toolbar's check items
      // take their selection state and icons from these fields.
      retainTabs = AppPreferences.getInstance().getUiSettings().isRetainTabs();
      rawShellMode = AppPreferences.getInstance().getUiSettings().isRawShellMode();
      autoSuggest = AppPreferences.getInstance().getUiSettings().isAutoSuggest();
      literalFormatter = new ObjectLiteralFormatter();
      setLayout(GridLayoutBuilder.create().setMargins(0, 0).build());

      // Splits the shell panel and the visual query builder
      splitter = new SashPanel(this, SWT.HORIZONTAL);
      splitter.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
      splitter.setLayout(GridLayoutBuilder.builder().setColumns(1).setMargins(0, 0).setSpacing(0, 0).setMarginInsets(0, 0, 0, 0).build());

      final Composite shellPanel = new Composite(splitter, SWT.NONE);
      shellPanel.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
      shellPanel.setLayout(GridLayoutBuilder.create().setMargins(0, 0).setSpacing(0, 0).setMarginInsets(0, 0, 0, 0).build());

      // The builder gets callbacks for fetching collections, running, inserting text and hiding
      // itself. Its run action first marks the editor side as focused, so getResultFolder returns
      // null afterwards, and then runs the statement at the caret.
      visQueryBuilder = QueryBuilder.create(splitter, this::getCollectionFetcher, () -> {
         focusArea = FocusArea.TOP_LEVEL_TAB;
         executeAtCursor();
      }, this::insertQueryText, this::toggleQueryBuilder);
      // Stays hidden until toggleQueryBuilder shows it; visQueryVisible starts false to match.
      visQueryBuilder.setVisible(false);
      visQueryBuilder.addControlListener(new ControlResizeListener(this));

      // Equal halves by default; a snapshot may override this in restoreWeights.
      splitter.setWeights(new int[] {50, 50});
      createConnectingPanel(shellPanel);
      createToolbar(shellPanel);

      final Composite mainComposite = new Composite(shellPanel, SWT.NONE);
      mainComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      mainComposite.setLayout(GridLayoutBuilder.create().setMargins(0, 0).build());

      final SashPanel mainPanel = new SashPanel(mainComposite, 66048);
      mainPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      mainPanel.setLayout(GridLayoutBuilder.create().setMargins(0, 0).build());
      mainPanel.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
      // Script editor with find/replace and undo; updateRunButtons is handed to it as a callback
      // so the run buttons can follow editor changes.
      editor = new StyledTextEditor(mainPanel, SWT.BORDER, SyntaxMode.JAVA_JSON, StyledTextEditor.FLAG_FIND_REPLACE | StyledTextEditor.FLAG_UNDO, null, this::updateRunButtons);

      editor.setLayoutData(GridDataBuilder.create().grab(true, true).build());

      // A key that matches one of the bindings is cancelled with doit = false, so it is not also
      // typed into the text. While suppressKeys is set, every key passes through untouched.
      final KeyBindingMap bindings = createKeyBindings();
      editor.getSourceViewer().getTextWidget().addVerifyKeyListener(event -> {
         if (suppressKeys) {
            return;
         }
         if (bindings.matches(event.keyCode, event.stateMask)) {
            event.doit = false;
         }
      });
      // Every edit marks the document dirty, re-enables the run-selection button only when text is
      // selected, and rechecks whether the new text equals a stored bookmark.
      editor.getSourceViewer().getTextWidget().addModifyListener(event -> {
         setDirty(true);

         boolean selectionPresent = hasEditorSelection();
         runSelectionButton.setEnabled(selectionPresent);

         updateBookmarkIcon();
      });
      // Selection changes only drive the run-selection button; selections that are not text
      // selections are ignored.
      editor.getSourceViewer().addSelectionChangedListener(event -> {
         if (event.getSelection() instanceof TextSelection) {
            boolean selectionPresent = !((TextSelection) event.getSelection()).getText().isEmpty();
            runSelectionButton.setEnabled(selectionPresent);
         }
      });
      editor.addFocusListener(new FocusTabListener(this));
      // Prefills a find query when the tab was opened on a collection; this edit fires the modify
      // listener above.
      insertDefaultQuery(this.collectionName);
      registerComponent(editor, "shellInput");

      // Result folder below the editor; weights 2:3 give the editor 40 percent of the height and
      // the results 60 percent.
      resultFolder = createResultTabs(mainPanel);
      mainPanel.setWeights(new int [] {2, 3});

      layout(true, true);
      // Clears the dirty flag that the modify listener set while the default query was inserted,
      // so a new tab does not start out unsaved.
      setDirty(false);

      // The history and bookmark buttons sit next to the header stack inside stackContainer.
      createHistoryBar(stackContainer);
   }
   
   /**
    * Rebuilds a tab from a snapshot: the parent and controller come from the context, style,
    * database and collection from the snapshot. Toggles, base state, query builder and weights are
    * restored before the connection, whose callback connects, starts the shell with no-op handlers
    * and shows any ConnectionException in a dialog.
    */
   IntelliShellComposite(final IntelliShellSnapshot snapshot, final SnapshotContext context) {
      this((Composite) context.get("parent"), ((Integer) snapshot.get("style")).intValue(), (String) snapshot.get("database"),
            (String) snapshot.get("collection"), (AppController) context.get("appWindow"), snapshot.getServerDescription(),
            snapshot.getColor());
      restoreToggles(snapshot);
      
      applyRestoredState();
      restoreCommonState(snapshot);
      restoreQueryBuilder(snapshot);
      restoreWeights(snapshot);
      restoreConnection(snapshot, connection -> {
          try {
              connect();
              startShellAsync(() -> {}, e -> {});
          } catch (ConnectionException e) {
              Dialogs.showException(getShell(), "Error", e);
          }
      });
   }

   /**
    * Returns null until connect() has created mongoConnector; syncQueryBuilder skips fetching
    * collections in that case.
    */
   private CompletionRequest getCollectionFetcher() {
      if (mongoConnector != null)
      {
         return mongoConnector.getCollectionFetcher();
      }
      return null;
   }

   /**
    * Resolves the server name from the supplier when one is given, otherwise from the connection's
    * primary server. It then waits for ShellManager to start a shell, wraps the process factory in
    * a CommandRunner and builds the MongoConnector and completion provider on the runner's
    * session. Both resources are released by dispose listeners; the command queue itself is only
    * created later by startShell.
    */
   private void connect() throws ConnectionException {
      if (connectionSource != null)
      {
         serverName = connectionSource.get().getAddress();
      }
      else
      {
         serverName = getConnection().getPrimaryServer().getAddress();
      }
      // dataView already exists because the constructor ran createConnectingPanel.
      userName = dataView.getUserName();

      AppPreferences.getInstance();
      final ConnectionSettings settings = getConnection().getSettings();
      // Blocks the calling thread on get() until the shell has started.
      ShellManager.getInstance().startShell(getShell(), settings).get();
      shell = createShellRunner(ShellManager.getInstance().getProcessFactory(settings));
      // Disconnects whichever runner is current at disposal time, since restartShell replaces the
      // shell field.
      addDisposeListener(event -> {
         if (shell != null)
         {
            shell.disconnect();
         }
      });

      final ShellSession session = shell.getExecutor();
      final ShellConnection connection = new ShellConnection(session);
      final ShellProtocol protocol = new ShellProtocol(session);
      mongoConnector = new MongoConnector(connection, protocol);
      addDisposeListener(event -> {
         if (mongoConnector != null)
         {
            mongoConnector.close();
         }
      });

      // Auto-suggest is passed as a lambda, so toggleAutoSuggest takes effect without rebuilding
      // the provider; the database name is read the same way and follows updateConnectionStatus.
      completionProvider = new CompletionProvider(mongoConnector, () -> autoSuggest, this::getDatabaseName);
      editor.setCompletionProvider(completionProvider);
      editor.setEditorFont(AppPreferences.getInstance().getEditorFont());

      attachEditorMenu();
      registerCompletion();

      // show the connecting message
      showResult(createMessageResult("Connecting...", "<connect>"));
   }

   private StyledText getEditorWidget()
   {
      return editor.getSourceViewer().getTextWidget();
   }

   /**
    * Adds one column to the parent's grid so the new toolbar sits beside the header stack. The
    * pop-up menus belong to the shell rather than to this composite, so they are disposed
    * explicitly together with it.
    */
   private void createHistoryBar(final Composite parent) {
      ((GridLayout) parent.getLayout()).numColumns = ((GridLayout) parent.getLayout()).numColumns + 1;

      // Both stores are static and shared by all shell tabs; each construction assigns them again
      // from their singletons.
      scriptHistory = ScriptHistoryStore.getInstance();
      final Menu historyMenu = new Menu(getShell(), SWT.POP_UP);
      addDisposeListener(e -> historyMenu.dispose());

      final MenuItem showHistory = new MenuItem(historyMenu, SWT.NONE);
      showHistory.setText("Script History");
      showHistory.addSelectionListener(new ShowScriptHistoryListener(this));

      final MenuItem clearHistory = new MenuItem(historyMenu, SWT.NONE);
      clearHistory.setText("Clear Script History");
      clearHistory.addSelectionListener(new ClearHistoryListener(this));

      final ToolBar histBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
      histBar.setLayoutData(GridDataBuilder.builder().span(0, 3).alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());

      final ToolItem searchScriptHistory = new ToolItem(histBar, SWT.DROP_DOWN);
      searchScriptHistory.setImage(Icons.load(Icon.History));
      searchScriptHistory.setToolTipText("Search script history");
      searchScriptHistory.addSelectionListener(new HistoryDropdownListener(this, searchScriptHistory, histBar, historyMenu));

      bookmarks = ScriptBookmarkStore.getInstance();
      final Menu bookmarkMenu = new Menu(getShell(), SWT.POP_UP);
      addDisposeListener(e -> bookmarkMenu.dispose());
      // BookmarkMenu is attached as a menu listener and so works on the menu each time it is
      // shown.
      bookmarkMenu.addMenuListener(new BookmarkMenu(this, bookmarkMenu));

      bookmarkItem = new ToolItem(histBar, SWT.DROP_DOWN);
      bookmarkItem.setToolTipText("Bookmark current Script");

      bookmarkItem.addSelectionListener(new BookmarkDropdownListener(this, histBar, bookmarkMenu));
      // Sets the initial icon; before this point updateBookmarkIcon returned early because
      // bookmarkItem was still null.
      updateBookmarkIcon();
      DialogSizes.addSeparator(histBar, 16);

   }

   /**
    * When an equal entry is already bookmarked, the stored entry's name is shown and nothing is
    * added; otherwise the user is asked for a name. The icon is refreshed in both cases.
    */
   void bookmarkScript(final ScriptEntry scriptItem) {

      if (bookmarks.contains(scriptItem))
      {
         final HistoryEntry existingScriptRecord = bookmarks.find(scriptItem);
         Dialogs.showInformation(getShell(), "Existing bookmark", "Given script already bookmarked as '"
                 + existingScriptRecord.getName() + "'.");
     } else {

         this.promptBookmarkName(scriptItem);
     }
      updateBookmarkIcon();

   }

   /**
    * Reopens the dialog for as long as the user confirms with a blank name; cancelling ends the
    * loop without saving. For example, entering three spaces strips to "", shows the blank-name
    * notice and opens the dialog again, while entering "daily" sets that name and the current time
    * on the entry and stores it.
    */
   private void promptBookmarkName(final ScriptEntry scriptItem) {
      final InputDialog saveBookMarkDialog = new InputDialog(getShell(), "Bookmark Query", "Enter a name for this bookmark:", "", null);
      while (saveBookMarkDialog.open() == Window.OK)
      {
         final String name = Strings.nullToEmpty(saveBookMarkDialog.getValue()).strip();

         if (name.isEmpty())
         {
            Dialogs.showInformation(getShell(), "Blank bookmark name", "Given script bookmark name is blank, please enter a non-blank name.");
         } else
         {
             // Add the bookmark
             scriptItem.setName(name);
               scriptItem.setTimestamp(Instant.now());
               bookmarks.add(scriptItem);
            
         }

         // A non-blank name has been saved, so the loop stops; only blank names reach the next
         // round.
         if (!name.isEmpty())
         {
            break;
         }
      }
   }

   /**
    * Returns null when the editor is missing or disposed, so callers must handle a null result;
    * otherwise the entry holds the whole editor text and the current time.
    */
   final ScriptEntry createScriptItem() {
      // check for disposed or null editor
      if (DialogSizes.isDisposedOrNull(getEditor()))
      {
         Logger.warn("Text edit is null or disposed, cannot create ScriptItem");
         return null;
      }

      return new ScriptEntry(getEditor().getText(), Instant.now());
   }

   /**
    * Opens the manager on the history or the bookmark sub-tab. Picking a record loads it into the
    * editor and refreshes the bookmark icon, the second callback only refreshes the icon, and the
    * last one bookmarks the record but ignores anything that is not a ScriptEntry.
    */
   final QueryManagerDialog createHistoryDialog(boolean showHistory) {
      return new QueryManagerDialog(getShell(), ManagerTab.INTELLI_SHELL,
              showHistory ? SubTab.HISTORY : SubTab.BOOKMARK, scriptHistory, bookmarks,
              (Consumer<HistoryEntry>) record -> {
                 setScriptText(record);
                 updateBookmarkIcon();
              }, x -> this.updateBookmarkIcon(), null, (Consumer<HistoryEntry>) x -> {
          if (! (x instanceof ScriptEntry)) {
              return;
          } else {
              bookmarkScript((ScriptEntry) x);
          }
      });
   }

   /**
    * Only ScriptEntry records are loaded; their toString text replaces the editor content and the
    * caret goes to the end.
    */
   final void setScriptText(final HistoryEntry record) {
      if (DialogSizes.isDisposedOrNull(getEditor()))
      {
         return;
      }

      if (record instanceof ScriptEntry)
      {
         getEditor().setText(record.toString());
         final int offset = getEditor().getText().length();
         getEditor().setSelection(offset, offset);
         notifyStateChanged();
      }
   }

   /**
    * Returns early while widgets or the store do not yet exist, which is the case during
    * construction when insertDefaultQuery fires the modify listener before createHistoryBar has
    * run.
    */
   final void updateBookmarkIcon() {
      if (DialogSizes.isDisposedOrNull(getEditor()) || bookmarks == null || DialogSizes.isDisposedOrNull(bookmarkItem))
      {
         return;
      }
      final String scriptText = getEditor().getText();
      // A probe entry built only for the lookup; it has no timestamp.
      final ScriptEntry scriptItemInEditor = new ScriptEntry(scriptText, null);
      // show whether the current script is bookmarked
      if (bookmarks.contains(scriptItemInEditor))
      {
         bookmarkItem.setImage(Icons.load(Icon.FavoriteSelected));
      }
      else
      {
         bookmarkItem.setImage(Icons.load(Icon.Favorite));
      }
   }

   public void showScriptHistory() {
      createHistoryDialog(true).open();
   }

   /**
    * Shows a progress dialog and starts the shell on a daemon thread. finishExec runs on that
    * thread, and only when the user did not cancel, so any UI work inside it must be posted to the
    * display thread. progressHandler receives the exception on failure and null on cancel, so it
    * has to accept null.
    */
   public void startShellAsync(final Runnable finishExec, final Consumer progressHandler) {
      final Composite parentComposite = getParent();
      final ProgressDialog progressDialog = new ProgressDialog(parentComposite.getShell());
      progressDialog.setTitle("Starting IntelliShell");
      progressDialog.setMessage("Starting IntelliShell...");

      final AtomicBoolean cancelled = new AtomicBoolean(false);
      progressDialog.setCancelCallback(() -> {
         cancelled.set(true);
         progressHandler.accept(null);
      });

      // The finally block calls finish again even after the catch block did, and refocuses the
      // editor on the UI thread unless the user cancelled.
      new DaemonThread(() -> {
         try
         {
            startShell(progressDialog);
            if (!cancelled.get())
            {
               finishExec.run();
            }
         }
         catch (Exception e)
         {
            progressDialog.reportStatus(progressDialog.getTaskId(), false, e, false);
            progressDialog.finish();
            progressHandler.accept(e);
         }
         finally
         {
            progressDialog.finish();
            if (!cancelled.get())
            {
               DialogSizes.runLater(this, editor::setFocus);
            }
         }

      }, "startIntelliShellAsyncExecutor").start();
   }

   final StyledTextEditor getEditor() {
      return editor;
   }

   /**
    * Creates a fresh command queue around the current runner, so after a restart the executor
    * field points at the new process. It blocks on startExecutor for the shell's first output and
    * then updates the UI on the display thread.
    */
   private void startShell(final ProgressReporter status) throws Exception {
      executor = new CommandQueue(shell);
      final ShellOutput output = executor.startExecutor(status);
      final ShellOutput shellOutputToUse;
      // Non-empty output loses its .dbshell lines; empty output is replaced by a single newline so
      // the welcome tab still has one line.
      if (output.getLineCount() > 0)
      {
         // remove the .dbshell line
         shellOutputToUse = stripDbShellLines(output);
      }
      else
      {
         shellOutputToUse = new ShellOutput("\n", 1, output.getStatus(), output.isComplete());
      }

      final String message;
      if (shellOutputToUse.isComplete())
      {
         message = "";
      }
      else
      {
         // One newline is added when the text already ends with one and two otherwise, so exactly
         // one blank line precedes the note; "v1\n" becomes "v1\n\nConnected: ...".
         message = (shellOutputToUse.getText().endsWith("\n") ? "\n" : "\n\n") + "Connected: you can now execute commands from the editor above.";
      }

      DialogSizes.runLater(this, () -> {
         showResult(createMessageResult(shellOutputToUse.getText() + message, "<connected>"));
         updateConnectionStatus(shellOutputToUse);

         // From here on executeText and executeAtCursor accept commands; before this they returned
         // without doing anything.
         executing = false;
         connected = true;

         visQueryBuilder.loadFieldNames();

         final ToolItem[] toolbarItems = toolBar.getItems();
         for (final ToolItem toolbarItem : toolbarItems)
         {
            toolbarItem.setEnabled(true);
         }
      });
   }

   /**
    * StyledText.insert replaces the current selection, and the inserted text is then selected;
    * with the caret at 10 and a 12-character query the selection becomes 10 to 22.
    * selectionFromBuilder is cleared so that hiding the builder keeps this selection.
    */
   private void insertQueryText(final String text) {
      final StyledText editorWidget = getEditor().getSourceViewer().getTextWidget();
      final Point origSelection = editorWidget.getSelection();
      editorWidget.insert(text);
      editorWidget.setSelection(origSelection.x, origSelection.x + text.length());
      selectionFromBuilder = false;
   }

   /**
    * For a collection named "users" the text is db.getCollection("users").find({}) plus a newline.
    * Subtracting 3 from the length puts the caret before the "}" of the empty braces, so the user
    * can type the filter at once.
    */
   private void insertDefaultQuery(final String collectionName) {
      if (!TextUtils.isEmpty(collectionName))
      {
         final String text = "db." + "getCollection(\"" + ScriptUtils.escapeName(collectionName) + "\").find({})" + "\n";
         final StyledText textWidget = editor.getSourceViewer().getTextWidget();
         textWidget.setText(text);
         // place the caret inside the query braces
         textWidget.setCaretOffset(text.length() - 3);
      }
   }

   /**
    * The listener keeps focusArea and the controller's results toolbar in step with the folder:
    * selection and focus show the toolbar only for document views, activation marks the results
    * side as focused, and deactivation returns focus to the top level, hiding the toolbar and
    * focusing the live editor when no tab is selected.
    */
   private ResultTabFolder createResultTabs(final SashPanel parent) {
      final ResultTabFolder folder = DialogSizes.createResultFolder(parent);

      final Listener folderListener = event -> {
         switch (event.type) {
         case SWT.Selection:
         case SWT.FocusIn:
            focusArea = FocusArea.RESULTS_TAB;
            final CTabItem resultTab = folder.getSelection();
            if (resultTab == null || resultTab.isDisposed())
            {
               appWindow.showResultsToolbar(false, getShell());
               return;
            }
            // show the correct toolbar
            if (resultTab.getControl() instanceof DocsView)
            {
               appWindow.showResultsToolbar(true, getShell());
            }
            else
            {
               appWindow.showResultsToolbar(false, getShell());
            }
            break;

         case SWT.Activate:
            focusArea = FocusArea.RESULTS_TAB;
            break;

         case SWT.Deactivate:
            focusArea = FocusArea.TOP_LEVEL_TAB;
            // focus the editor if the folder selection becomes empty
            if (folder.getSelection() == null)
            {
               appWindow.showResultsToolbar(false, getShell());
               if (shellAlive)
               {
                  editor.setFocus();
               }
            }
            break;
         default:
            break;
         }
      };

      folder.addListener(SWT.Selection, folderListener);
      folder.addListener(SWT.FocusIn, folderListener);
      folder.addListener(SWT.Activate, folderListener);
      folder.addListener(SWT.Deactivate, folderListener);
      return folder;
   }

   /**
    * Wraps a plain message as raw shell output so it goes through showResult like real results;
    * the given title becomes both the request text and the command title.
    */
   private RawShellOutputPart createMessageResult(final String message, final String title) {
      final ShellRequest statementSequence = new ShellRequest(title, false, true);
      final ShellCommand sessionCommand = new ShellCommand(title, false, statementSequence, 1, false);
      final ShellOutput shellOutput = new ShellOutput(message, TextUtils.countLines(message));
      return new RawShellOutputPart(shellOutput, sessionCommand, false);
   }

   private void registerCompletion() {
      // track the content assist sessions of the editor
      editor.getSourceViewer().getContentAssistantFacade().addCompletionListener(new ContentAssistSessionListener(this));
   }

   /**
    * A StackLayout inside stackHost shows either connectingPanel, which holds the restart link, or
    * the data panel; showConnectingPanel and showDataView switch between them by setting
    * topControl.
    */
   private void createConnectingPanel(final Composite parent) {
      stackContainer = new Composite(parent, SWT.NONE);
      stackContainer.setLayout(GridLayoutBuilder.create().build());
      stackContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());

      // the stack container allows us to switch between the connecting and view layout easily
      stackLayout = new StackLayout();
      stackHost = new Composite(stackContainer, SWT.NONE);
      stackHost.setLayout(stackLayout);
      stackHost.setLayoutData(GridDataBuilder.builder().grab(true, false).build());

      connectingPanel = new Composite(stackHost, SWT.NONE);
      connectingPanel.setLayout(GridLayoutBuilder.builder().setSpacing(5, 3).setMarginInsets(0, 0, 5, 0).build());
      connectingPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

      // this allows users to restart the shell once it dies
      restartLink = new Link(connectingPanel, SWT.NONE);
      restartLink.setLayoutData(GridDataBuilder.create().grab(true, false).build());

      restartLink.addSelectionListener(new RestartListener(this));
      // The link starts empty; onShellTerminated fills it in when the shell process ends.
      resetRestartLink();

      dataView = DataPanel.create(stackHost, getConnection(), getDatabaseName(), null, ViewType.COLLECTION,
          Optional.empty());
   }

   /**
    * Pushes the connection, server name and database name into the header panel, passing the same
    * flags value to each setter.
    */
   private void updateDataView(final String serverName, final String databaseName, final String userName) {
      final int flags = 44;
      dataView.setConnection(getConnection(), flags);
      dataView.setServerName(serverName, flags);
      dataView.setDatabaseName(databaseName, flags);
   }

   /**
    * Builds the script, run, tab, mode and query builder controls. Every item is disabled at the
    * end and startShell enables them again once the shell answers, so nothing can run before a
    * shell exists.
    */
   private void createToolbar(final Composite parent) {

      // Action bar
      final Composite toolBarComposite = new Composite(parent, SWT.NONE);
      toolBarComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      toolBarComposite.setLayout(GridLayoutBuilder.create().setColumns(5).setMargins(0, 0).setMarginInsets(0, 0, 2, 3).build());

      toolBar = new ToolBar(toolBarComposite, SWT.FLAT | SWT.RIGHT);
      // On macOS the toolbar spans 4 columns instead of 2; the help link below follows the same
      // rule.
      toolBar.setLayoutData(GridDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).span(0, Platform.isMac() ? 4 : 2).build());
      if (Platform.isMac())
      {
         toolBar.setForeground(getParent().getForeground());
      }

      final ToolItem openScript = new ToolItem(toolBar, SWT.PUSH);
      openScript.setImage(Icons.load(Icon.Open));
      openScript.setToolTipText("&Open a script");
      openScript.addSelectionListener(new OpenScriptListener(this));

      final Menu mruMenu = new Menu(getShell(), SWT.POP_UP);
      addDisposeListener(e -> mruMenu.dispose());

      final ActionMenuItem saveScript = new ActionMenuItem(mruMenu, SWT.PUSH);
      saveScript.setText("Save the current script");
      saveScript.addSelectionListener(new SaveScriptListener(this));

      final ActionMenuItem saveScriptAs = new ActionMenuItem(mruMenu, SWT.PUSH);
      saveScriptAs.setText("Save the current script as...");
      saveScriptAs.addSelectionListener(new SaveScriptAsListener(this));

      final ToolItem saveScriptToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
      saveScriptToolItem.setImage(Icons.load(Icon.Save));
      saveScriptToolItem.setToolTipText("Save the current script");

      saveScriptToolItem.addSelectionListener(new SaveScriptDropdownListener(this, saveScriptToolItem, mruMenu));

      DialogSizes.addSeparator(toolBar, 16);

      runButton = new ToolItem(toolBar, SWT.PUSH);
      runButton.setImage(Icons.load(Icon.Run));
      // The F5 shown in the tooltip is handled by the editor's key binding, not by this item.
      runButton.setToolTipText("Execute entire script (F5)");
      runButton.setData("@@_3T_COMPONENT_ID_@@", "RUN_INTELLISHELL_SCRIPT_BUTTON");
      runButton.addSelectionListener(new RunScriptListener(this));

      runAtCursorButton = new ToolItem(toolBar, SWT.PUSH);
      runAtCursorButton.setImage(Icons.load(Icon.RunAtCursor));
      runAtCursorButton.setToolTipText("Execute statement at cursor (F6)");
      runAtCursorButton.addSelectionListener(new ExecuteAtCursorListener(this));

      runSelectionButton = new ToolItem(toolBar, SWT.PUSH);
      runSelectionButton.setImage(Icons.load(Icon.RunSelection));
      runSelectionButton.setToolTipText("Execute selection (F9)");
      runSelectionButton.addSelectionListener(new ExecuteSelectionListener(this));
      // Starts disabled because the editor has no selection yet; the modify and selection
      // listeners update it later.
      runSelectionButton.setEnabled(false);

      DialogSizes.addSeparator(toolBar, 16);

      final ToolItem clearTabsItem = new ToolItem(toolBar, SWT.PUSH);
      clearTabsItem.setImage(Icons.load(Icon.ClearTabs));
      clearTabsItem.setToolTipText("Clear the result tabs");
      clearTabsItem.addSelectionListener(new ClearResultsListener(this));

      retainTabsItem = new ToolItem(toolBar, SWT.CHECK);
      retainTabsItem.setToolTipText("Retain previous result tabs (" + DialogSizes.formatShortcut(SWT.MOD3 + SWT.SHIFT + 'P') + ")");
      retainTabsItem.addSelectionListener(new ToggleRetainTabsListener(this));
      // The check items start from the preference values read in the constructor, both for their
      // selection and for their toggled or plain icon.
      retainTabsItem.setSelection(retainTabs);
      retainTabsItem.setImage(Icons.load(retainTabs ? Icon.RetainTabsToggled : Icon.RetainTabs));

      DialogSizes.addSeparator(toolBar, 16);

      rawShellItem = new ToolItem(toolBar, SWT.CHECK);
      rawShellItem.setToolTipText("Raw shell mode - pass commands to the shell and show shell output directly (" + DialogSizes.formatShortcut(
          SWT.MOD3 + SWT.SHIFT + 'R') + ")");
      rawShellItem.addSelectionListener(new ToggleRawShellListener(this));
      rawShellItem.setSelection(rawShellMode);
      rawShellItem.setImage(Icons.load(rawShellMode ? Icon.RawShellModeToggled : Icon.RawShellMode));

      autoSuggestItem = new ToolItem(toolBar, SWT.CHECK);
      autoSuggestItem.setToolTipText("Use IntelliShell to auto-suggest hints as you type");
      autoSuggestItem.setSelection(autoSuggest);
      autoSuggestItem.setImage(Icons.load(autoSuggest ? Icon.AutoSuggestToggled : Icon.AutoSuggest));
      autoSuggestItem.addSelectionListener(new ToggleAutoSuggestListener(this));

      DialogSizes.addSeparator(toolBar, 16);

      visQueryItem = new ToolItem(toolBar, SWT.PUSH);
      visQueryItem.setImage(Icons.load(Icon.VisualQueryBuilder));
      visQueryItem.setToolTipText("Toggle visual query builder (" + DialogSizes.formatShortcut(SWT.MOD1 + 'B') + ")");
      visQueryItem.setText("Show Visual Query Builder");
      visQueryItem.addSelectionListener(new ToggleQueryBuilderListener(this));

      final Link helpLink = new Link(toolBarComposite, SWT.NONE);
      helpLink.setLayoutData(GridDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).span(17, Platform.isMac() ? 4 : 2).build());
      helpLink.setText("<a>Shell Methods Reference</a>");
      helpLink.addSelectionListener(new OpenHelpListener(this));

      // disable the toolbar for now
      final ToolItem[] toolItems = toolBar.getItems();
      for (final ToolItem toolItem : toolItems)
      {
         toolItem.setEnabled(false);
      }
   }

   /**
    * Returns the query string of the first aggregate or live collection command found at the
    * selection or caret, and "" when the text has no statements, contains syntax errors, yields no
    * commands or when anything throws. It runs the same extraction and error checks as execution,
    * then splits the request into commands with the shell's splitter.
    */
   private String getSelectionOrCaret() {
      String collectionName = "";
      try {
         Point selection = getSelectionPoint();

         final String script = editor.getSourceViewer().getTextWidget().getText();
         if (script.trim().isEmpty() || hasNoStatements(script))
         {
            return collectionName;
         }

         final String statement = findStatementText(selection, script);
         if (statement.trim().isEmpty() || hasNoStatements(statement))
         {
            return collectionName;
         }

         final String executedScript = ScriptUtils.normalizeScript(statement);
         final boolean hasFatalErrors = hasFatalErrors(executedScript);
         final List errors = collectSyntaxErrors(executedScript, hasFatalErrors);
         if (!errors.isEmpty() || Strings.nullToEmpty(executedScript).trim().isEmpty())
         {
            return collectionName;
         }

         ShellRequest statements = new ShellRequest(executedScript, hasFatalErrors, false);
         if (statements.getStatements().isEmpty())
         {
            return collectionName;
         }

         final List commands = shell.getSplitter().split(statements);
         if (commands.isEmpty())
         {
            return collectionName;
         }

         // Commands are checked in order and the first one carrying a collection query wins; other
         // command types are skipped.
         for (final Object command : commands)
         {
            final ShellCommand sessionCommand = (ShellCommand) command;
            CollectionQuery findQuery = null;
            if (sessionCommand instanceof AggregateCommand)
            {
               findQuery = ((AggregateCommand) sessionCommand).getCollectionQuery();
            }
            else if (sessionCommand instanceof LiveCollectionCommand)
            {
               findQuery = ((LiveCollectionCommand) sessionCommand).getCollectionQuery();
            }

            if (findQuery != null)
            {
               return  findQuery.toQueryString();
            }
         }

      } catch (Exception e)
      {
          return collectionName;
      }
      return collectionName;
   }

   /**
    * Loads the database's collection names into the builder off the UI thread, posting every
    * status change back to the display; a null list or an exception leaves the failure text. It
    * then, when nothing is selected, selects the first statement overlapping the caret and marks
    * that selection as coming from the builder.
    */
   private void syncQueryBuilder() {
      // update the query builder's selected collection
      final StyledText editorWidget = getEditor().getSourceViewer().getTextWidget();
      final CompletionRequest collectionFetcher = getCollectionFetcher();
      if (collectionFetcher != null)
      {
         final String loadingText = "Failed to fetch collections";
         CompletableFuture.supplyAsync(() -> {
            DialogSizes.runOnDisplay(() -> visQueryBuilder.setStatusText("Fetching collections..."));
            return collectionFetcher.listCollections(databaseName);
         }).thenAcceptAsync(collections -> {
            if (collections != null) {
               List<String> nameList = collections.stream().map(ShellEnvEntry::getName).collect(Collectors.toList());
               DialogSizes.runOnDisplay(() -> {
                  visQueryBuilder.setCollections(nameList);
                  visQueryBuilder.setDatabaseName(databaseName);
                  // Status shows the tab's collection, not a statement's collection.
                  visQueryBuilder.setStatusText(TextUtils.formatCollectionName(collectionName));
                  });
            } else {
               DialogSizes.runOnDisplay(() -> visQueryBuilder.setStatusText(loadingText));
            }
         }).exceptionally(e -> {
            Logger.error(e);
            DialogSizes.runOnDisplay(() -> visQueryBuilder.setStatusText(loadingText));
            return null;
         });
      }


      // select the statement at the caret when there is no selection
      final Point selection = editorWidget.getSelection();
      if (selection.x == selection.y)
      {
         final String script = editorWidget.getText();
         final boolean includeErrors = hasFatalErrors(script);
         final List<CommandSpan> statements = StatementSplitter.split(script, includeErrors);

         final List<CommandSpan> statementsAtSelection = statements.stream() //
               .filter(r -> r.overlaps(selection)) //
               .collect(Collectors.toList());

         if (!statementsAtSelection.isEmpty())
         {
               // endIndex is inclusive, so a statement spanning 0 to 30 gives a selection of
               // length 31.
               editorWidget.setSelectionRange(statementsAtSelection.get(0).startIndex,
                     statementsAtSelection.get(0).endIndex - statementsAtSelection.get(0).startIndex + 1);

         }
         // Set even when no statement overlapped the caret, so hiding the builder will collapse
         // whatever selection exists then.
         selectionFromBuilder = true;
      }
   }

   /**
    * Flips visibility and the item's label. Showing syncs the builder with the editor; hiding
    * collapses the selection to its start only when showing the builder created it, so selections
    * the user made stay intact.
    */
   public void toggleQueryBuilder() {
      visQueryVisible = !visQueryVisible;
      visQueryItem.setText(visQueryVisible ? "Hide Visual Query Builder" : "Show Visual Query Builder");
      visQueryBuilder.setVisible(visQueryVisible);

      final StyledText editorWidget = getEditor().getSourceViewer().getTextWidget();

      // a selection made for the builder is dropped again when the builder is hidden
      if (visQueryVisible)
      {
         syncQueryBuilder();
      }
      else
      {
         if (selectionFromBuilder)
         {
            final Point selection = editorWidget.getSelection();
            if (selection.x != selection.y)
            {
               editorWidget.setSelection(selection.x, selection.x);
            }
         }
         selectionFromBuilder = false;
      }

      // reset the layout of the sash form
      splitter.layout(true, true);
      notifyStateChanged();
   }

   public boolean isQueryBuilderVisible() {
      return visQueryVisible;
   }

   /**
    * Flips the mode, updates the check item and its icon, and stores the value in the UI
    * preferences for new tabs.
    */
   final void toggleRetainTabs() {
      retainTabs = !retainTabs;
      retainTabsItem.setSelection(retainTabs);
      retainTabsItem.setImage(Icons.load(retainTabs ? Icon.RetainTabsToggled : Icon.RetainTabs));
      AppPreferences.getInstance().getUiSettings().setRetainTabs(retainTabs);
      Logger.debug("retainPreviousResultTabs = " + retainTabs);
      notifyStateChanged();
   }

   /**
    * Raw mode travels with each submitted ShellRequest, so the change applies from the next
    * execution on.
    */
   final void toggleRawShellMode() {
      rawShellMode = !rawShellMode;
      rawShellItem.setSelection(rawShellMode);
      rawShellItem.setImage(Icons.load(rawShellMode ? Icon.RawShellModeToggled : Icon.RawShellMode));
      AppPreferences.getInstance().getUiSettings().setRawShellMode(rawShellMode);
      Logger.debug("showRawShellOutput = " + rawShellMode);
      notifyStateChanged();
   }

   final void toggleComment() {
      // Toggles a "//" prefix on the lines covered by the caret or selection.
      CommentToggler.toggleLineComment(editor.getSourceViewer().getTextWidget(), "//");
   }

   /**
    * The completion provider reads autoSuggest through a lambda, so the flip takes effect at the
    * next keystroke.
    */
   final void toggleAutoSuggest() {
      autoSuggest = !autoSuggest;
      autoSuggestItem.setSelection(autoSuggest);
      autoSuggestItem.setImage(Icons.load(autoSuggest ? Icon.AutoSuggestToggled : Icon.AutoSuggest));
      notifyStateChanged();

      // persist the latest value immediately
      AppPreferences.getInstance().getUiSettings().setAutoSuggest(autoSuggest);
      Logger.debug("intelliShellAutoActivationStatus = " + autoSuggest);
   }

   /**
    * The formatter returns the new text and caret offset as a pair; a null pair or null text
    * leaves the editor untouched. When the offset is null the caret stays where setText left it,
    * and the final setSelection collapses any selection at the caret.
    */
   final void formatScript() {
      final StyledText editorWidget = getEditor().getSourceViewer().getTextWidget();
      final Pair<String, Integer> formatResult = literalFormatter.format(editorWidget.getText(), editorWidget.getCaretOffset());
      if (formatResult != null)
      {
         final String formattedText = formatResult.getFirst();
         final Integer caretPosition = formatResult.getSecond();
         if (formattedText != null) {
            editorWidget.setText(formattedText);
            if (caretPosition != null)
            {
               editorWidget.setCaretOffset(caretPosition);
            }
            editorWidget.setSelection(editorWidget.getCaretOffset());
         }
      }
   }

   private void indent() {
      TextActions.indent(getEditor().getSourceViewer().getTextWidget());
   }

   private void outdent() {
      TextActions.outdent(getEditor().getSourceViewer().getTextWidget());
   }

   private void attachEditorMenu() {
      final Menu popUpMenu = editor.getContextMenu();
      popUpMenu.addMenuListener(new EditorMenuListener(this, popUpMenu));
   }

   /**
    * Clears the link and re-lays out the header so the empty link takes no visible space.
    */
   private void resetRestartLink() {
      restartState = RestartState.NONE;
      restartLink.setText("");
      stackContainer.layout();
   }

   /**
    * The runner calls onShellTerminated from its own thread when the process ends.
    */
   private CommandRunner createShellRunner(final ShellProcessFactory shellProcessFactory) {
      return new CommandRunner(getConnection(), databaseName, this::onShellTerminated, shellProcessFactory,
          connectionSource);
   }

   /**
    * Splits on \n or \r\n, drops each line containing ".dbshell", and rejoins with \n, recounting
    * the lines. "a\r\nx .dbshell\nb" becomes "a\nb" with 2 lines.
    */
   private ShellOutput stripDbShellLines(final ShellOutput original) {
      final List<String> stringList = new ArrayList<>(Arrays.asList(original.getText().split("\\r?\\n")));
      stringList.removeIf(line -> line.contains(".dbshell"));
      final String newText = Joiner.on('\n').join(stringList);
      return new ShellOutput(newText, stringList.size(), original.getStatus(), original.isComplete());
   }

   /**
    * Disconnects the old runner, starts a new shell process synchronously and, when a process
    * factory comes back, builds a new runner and calls startShellAsync. The existing
    * MongoConnector is kept and only gets its connection replaced, so the completion provider in
    * the editor keeps working.
    */
   final void restartShell() {
      if (shell != null)
      {
         shell.disconnect();
      }

      showResult(createMessageResult("Connecting...", "<connect>"));

      final Connection connectionSettings = getConnection();
      final ShellProcessFactory shellProcessFactory = (ShellProcessFactory) ShellManager.getInstance().startShell(getShell(), connectionSettings.getSettings()).get();
      // A null factory means the shell could not be started; the old runner stays disconnected.
      if (shellProcessFactory == null)
      {
         Dialogs.showError(getShell(), "Unable to restart shell", "IntelliShell could not be restarted.");
         return;
      }
      shell = createShellRunner(shellProcessFactory);
      shellAlive = true;

      // This callback runs on the daemon thread, so widget updates are posted with runLater.
      startShellAsync(() -> {
         // update the mongo connector with the new connection
         final ShellConnection connection = new ShellConnection(shell.getExecutor());
         mongoConnector.replaceConnection(connection, new ShellProtocol(shell.getExecutor()));
         DialogSizes.runLater(this, () -> {
            editor.setEnabled(true);

            // restore the toolbar items
            final ToolItem[] toolItems = toolBar.getItems();
            for (final ToolItem toolItem : toolItems)
            {
               toolItem.setEnabled(true);
            }

            // now we can refresh the toolbar back to the proper state
            updateRunButtons();

            // hide message and show the data view (the connection header) again
            resetRestartLink();
            showDataView();
            layout(true, true);
            editor.setFocus();
         });
      }, (Consumer<Exception>) e -> {
         if (e != null)
            DialogSizes.runLater(this, () -> Dialogs.showException(getShell(), "Unable to restart shell", e));
      });
   }

   /**
    * Ignored before the shell reported or while a run is active. The caret becomes a collapsed
    * point for statement lookup.
    */
   final void executeAtCursor() {
      if (!connected || executing)
      {
         return;
      }

      final int caretOffset = editor.getSourceViewer().getTextWidget().getCaretOffset();
      this.executeStatementAt(new Point(caretOffset, caretOffset), ExecuteMode.EXECUTE_AT_CURSOR);
   }

   /**
    * A collapsed selection runs in at-cursor mode; a real one runs the statements it overlaps.
    */
   private void executeAtSelection() {
      if (!connected || executing)
      {
         return;
      }

      final Point selection = editor.getSourceViewer().getTextWidget().getSelection();
      final boolean collapsed = selection.x == selection.y;
      this.executeStatementAt(selection, collapsed ? ExecuteMode.EXECUTE_AT_CURSOR : ExecuteMode.EXECUTE_SELECTION);
   }

   /**
    * Checks the whole script first and then the extracted statement, reporting nothing to run at
    * either stage. Errors are reported with the statement quoted, and the wording uses "it" for a
    * collapsed caret and "they" for a selection.
    */
   private void executeStatementAt(final Point caretPoint, ExecuteMode executionMode) {
      final String script = editor.getSourceViewer().getTextWidget().getText();
      if (TextUtils.isEmpty(script) || hasNoStatements(script))
      {
         showNoExecutableCommands(executionMode);
         return;
      }

      final String statement = findStatementText(caretPoint, script);
      if (TextUtils.isEmpty(statement) || hasNoStatements(statement))
      {
         showNoExecutableCommands(executionMode);
         return;
      }

      final boolean collapsed = caretPoint.x == caretPoint.y;
      execute(executionMode, statement, collapsed ? "statement at the current cursor position" : "selection", collapsed, true);
   }

   /**
    * For a collapsed selection both ends are set to the caret offset.
    */
   private Point getSelectionPoint() {
      final Point selection = editor.getSourceViewer().getTextWidget().getSelection();
      if (selection.x == selection.y)
      { // we have a collapsed selection
         final int caretOffset = editor.getSourceViewer().getTextWidget().getCaretOffset();
         selection.x = caretOffset;
         selection.y = caretOffset;
      }

      return selection;
   }

   /**
    * For each statement in the span whose stop token is EOF or one of the two other token types
    * checked here, walks backwards to the nearest token of another type and moves the span's
    * endIndex to that token's stop index. The span then ends at its last real token, so the
    * overlap and newline tests in findStatementText measure against that token. The span's
    * endIndex is set by the last such statement in its list.
    */
   private void trimStatementEnd(final CommandSpan range, final CommonTokenStream tokenStream) {

      for (final StatementContext statementCtx : (List<StatementContext>) (List) range.getSourceElements())
      {
         final Token token = statementCtx.getStop();
         if (token != null)
         {
            if (token.getType() == Token.EOF || token.getType() == 105
                || token.getType() == 2) {

               // move the end back to the last token that is not a terminator
               for (int i = token.getTokenIndex() - 1; i >= 0; i--) {

                  final Token previousToken = tokenStream.get(i);
                  if (previousToken.getType() != Token.EOF && previousToken.getType() != 105
                      && previousToken.getType() != 2) {

                     range.endIndex = previousToken.getStopIndex();
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * Splits the script into statement spans, then lexes and parses it a second time only to fill a
    * token stream that trimStatementEnd can index. Console error listeners are removed so broken
    * scripts do not print to stderr.
    */
   private String findStatementText(final Point caretPoint, final String script) {
      final List<CommandSpan> statements = StatementSplitter.split(script, hasFatalErrors(script));
      final ShellLexer shellLexer = new ShellLexer(new ANTLRInputStream(script));
      shellLexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
      final CommonTokenStream tokenStream = new CommonTokenStream(shellLexer);
      final ShellParser shellParser = new ShellParser(tokenStream);
      shellParser.removeErrorListener(ConsoleErrorListener.INSTANCE);
      shellParser.parseProgram();

      for (CommandSpan range : statements) {
         trimStatementEnd(range, tokenStream);
      }

      // exact match - collapsed selection, >= 1 statements that occur at the point or an entire selection of 1 (or more) statements
      final List rawStatements = (List) statements.stream() //
              .filter(r -> r.overlaps(caretPoint)) //
              .flatMap(statementRange -> statementRange //
                      .getSourceElements() //
                      .stream())
              .collect(Collectors.toList());
      if (!rawStatements.isEmpty())
      {

         return extractText(rawStatements, script);
      }

      // partial match - collapsed selection, touching exactly one statement
      for (final CommandSpan range : statements)
      {
         if (range.isFollowedByNewline(caretPoint))
         {
            return extractText(range.getSourceElements(), script);
         }
      }

      // no executable commands
      return "";
   }

   /**
    * Takes the smallest start index and the largest stop index over all statements, with a missing
    * start counting as 0 and a missing stop as the last character. Statements at 5 to 12 and 20 to
    * 30 give substring(5, 31), including the text between them.
    */
   private String extractText(final List rawStatements, final String script) {
      int selectionStart = Integer.MAX_VALUE;
      int selectionEnd = Integer.MIN_VALUE;
      for (final StatementContext statementCtx : (List<StatementContext>) rawStatements)
      {
         selectionStart = Math.min((statementCtx.getStart() == null) ? 0 : statementCtx.getStart().getStartIndex(), selectionStart);

         selectionEnd = Math.max((statementCtx.getStop() == null) ? (script.length() - 1) : statementCtx.getStop().getStopIndex(), selectionEnd);
      }

      return script.substring(selectionStart, selectionEnd + 1);
   }

   /**
    * Runs the whole editor text, whatever is selected.
    */
   final void executeScript() {
      executeText(editor.getSourceViewer().getTextWidget().getText(), ExecuteMode.EXECUTE_SCRIPT);
   }

   /**
    * A blank selection, including one of only whitespace, runs the whole script instead.
    */
   final void executeSelection() {
      final String selectedScript = editor.getSourceViewer().getTextWidget().getSelectionText();
      if (TextUtils.isBlank(selectedScript))
      {
         executeScript();
      }
      else
      {
         executeText(selectedScript, ExecuteMode.EXECUTE_SELECTION);
      }
   }

   /**
    * Ignored before connecting or while a run is active. Errors are reported without quoting the
    * script and with "it contains" wording.
    */
   private void executeText(final String script, final ExecuteMode executionMode) {
      if (!connected || executing)
      {
         return;
      }

      if (TextUtils.isEmpty(script) || hasNoStatements(script))
      {
         showNoExecutableCommands(executionMode);
         return;
      }

      execute(executionMode, script, executionMode == ExecuteMode.EXECUTE_SCRIPT ? "script" : "selection", true, false);
   }

   /**
    * Normalizes the script, checks it for syntax errors, keeping comments in that pass when
    * hasFatalErrors says so, and shows the errors instead of running when there are any. Otherwise
    * it logs the run and submits both the original text, which goes to history, and the normalized
    * text, which is executed.
    */
   private void execute(final ExecuteMode executionMode, final String inputScript, final String target, final boolean exit, final boolean quote) {
      final String script = ScriptUtils.normalizeScript(inputScript);
      final boolean hasFatalErrors = hasFatalErrors(script);
      final List<String> errors = collectSyntaxErrors(script, hasFatalErrors);
      if (!errors.isEmpty())
      {
         showScriptErrors(script, target, errors, exit, quote);
         return;
      }
      UsageLogger.INSTANCE.logExecutedQueryInIntelliShell(executionMode.toString(), rawShellMode, retainTabs,
          AppPreferences.getInstance().getConfig().toString());
      submitScript(inputScript, script, hasFatalErrors);
   }

   /**
    * Parses twice, without and with comments kept, and returns true only when keeping comments
    * yields fewer errors. 3 errors without comments and 1 with gives true; 2 and 2 gives false; 0
    * errors returns false without the second parse.
    */
   private boolean hasFatalErrors(String script) {
      boolean hasFatalErrors = false;
      List<String> formattedErrors = collectSyntaxErrors(script, false);

      if (!formattedErrors.isEmpty())
      {
         List<String> formattedErrorsWithComments = collectSyntaxErrors(script, true);

         if (formattedErrors.size() > formattedErrorsWithComments.size())
         {
            hasFatalErrors = true;
         }
      }

      return hasFatalErrors;
   }

   /**
    * Picks the title and message for the mode; script mode and any other mode use the generic
    * pair.
    */
   public void showNoExecutableCommands(final ExecuteMode executionMode) {
      String title = "Script contains no executable commands";
      String message = "The script you are attempting to execute contains no executable commands.";
      if (ExecuteMode.EXECUTE_AT_CURSOR.equals(executionMode))
      {
         title = "No executable commands at cursor";
         message = "There are no executable commands at the current cursor position.";
      }
      else if (ExecuteMode.EXECUTE_SELECTION.equals(executionMode))
      {
         title = "Selection contains no executable commands";
         message = "The selection you are attempting to execute contains no executable commands.";
      }
      Dialogs.showInformation(getShell(), title, message);
   }

   /**
    * Shows at most 10 script lines and 10 errors, each followed by "..." when cut. The errors list
    * is shortened in place, so the caller's list changes: 14 errors become 11 entries. Returns
    * true when there were errors.
    */
   public boolean showScriptErrors(final String script, final String target, final List errors, final boolean exit, final boolean quote) {
      if (!errors.isEmpty())
      {
         List<String> scriptLines = Splitter.on('\n').splitToList(script);
         if (scriptLines.size() > 10)
         {
            // Display only 10 lines
            scriptLines = new ArrayList(scriptLines.subList(0, 10));
            scriptLines.add("...");
         }
         if (errors.size() > 10)
         {
            // Display only 10 errors
            List<String> trimmedErrors = new ArrayList(errors.subList(0, 10));
            trimmedErrors.add("...");
            errors.clear();
            errors.addAll(trimmedErrors);
         }
         Dialogs.showError(getShell(), "Script contains errors",
             "The " + target + (quote ? ":\n\n" + Joiner.on('\n').join(scriptLines) + "\n\n" : " ") + "cannot be executed as "
                 + (exit ? "it contains" : "they contain") + " the following " + TextUtils.pluralize("error", errors.size()) + ":\n\n"
                 + Joiner.on('\n').join(errors));
      }
      return !errors.isEmpty();
   }

   /**
    * Parser errors are added to the list through the error listener while parseProgram runs, and
    * the tree walk then adds the collector's errors after them. preserveComments decides whether
    * the lexer keeps comments.
    */
   private List collectSyntaxErrors(final String script, boolean preserveComments) {
      final ShellLexer shellLexer = new ShellLexerBuilder(script).setKeepComments(preserveComments).buildLexer();
      final ShellParser parser = new ShellParserBuilder(shellLexer).buildParser();
      final List<String> formattedSyntaxErrors = new ArrayList<>();
      // Attach a custom error listener to collect errors related to this visitor operation
      parser.addErrorListener(new ErrorCollectingListener(this, formattedSyntaxErrors));
      final SyntaxErrorCollector collector = new SyntaxErrorCollector(this, formattedSyntaxErrors);
      final ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
      final ParseTree tree = parser.parseProgram();
      walker.walk(collector, tree);
      return formattedSyntaxErrors;
   }

   /**
    * Single-element arrays let ParseStatsVisitor write its counters back. The script counts as
    * having no statements only when parsing reported no syntax errors and both counters are still
    * zero.
    */
   private boolean hasNoStatements(final String script) {
      final ShellParser parser = new ShellParserBuilder(script).buildParser();
      final int[] ruleEntries = {0};
      final int[] errorNodes = {0};
      final ParseStatsVisitor collector = new ParseStatsVisitor(this, ruleEntries, errorNodes);
      final ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
      final ParseTree tree = parser.parseProgram();
      walker.walk(collector, tree);
      return parser.getNumberOfSyntaxErrors() == 0 && errorNodes[0] == 0 && ruleEntries[0] == 0;
   }

   /**
    * Skips empty scripts. Each submission captures a new execution id; output arriving for an
    * older id, for example after a discarded run bumped the counter, is dropped. All callbacks are
    * posted to the UI thread, and each shown output adds the trimmed original text to the script
    * history.
    */
   private void submitScript(final String originalScript, final String executableScript, final boolean hasComments) {
      if (TextUtils.isEmpty(executableScript))
      {
         return;
      }

      beginExecution();

      // executionId starts at -1, so the first run gets 0; discarding it moves the counter to 1
      // and late output tagged 0 is ignored.
      int insertId = ++executionId;
      executor.submit(new ShellRequest(executableScript, hasComments, rawShellMode), (Consumer<List>) output -> DialogSizes.runLater(this, () -> {
         // ignore results of an execution that has been discarded
         if (insertId != executionId)
         {
            return;
         }

         for (Iterator iterator = output.iterator(); iterator.hasNext();)
         {
            final OutputPart part = (OutputPart) iterator.next();
            showResult(part);
         }

         scriptHistory.add(new ScriptEntry(originalScript.trim(), Instant.now()));
      }), (Consumer<Exception>) e -> DialogSizes.runLater(this, () -> onExecutionError(e)));
   }

   /**
    * Logs and reports the failure, then ends the execution so the run buttons come back.
    */
   public void onExecutionError(final Exception e) {
      Logger.debug(e, "Execution error");
      Dialogs.showErrorDetails(getShell(), "Unable to execute commands", "Unable to execute the selected commands", e);
      endExecution();
   }

   final void focusResults() {
      DialogSizes.focus(resultFolder);
   }

   /**
    * Returns null when no tab is selected, the tab is disposed, or the tab holds a non-document
    * view such as text output.
    */
   public DocsView getActiveResultView() {
      final CTabItem resultTab = resultFolder.getSelection();
      if (resultTab == null || resultTab.isDisposed())
      {
         return null;
      }
      if (resultTab.getControl() instanceof DocsView)
      {
         return (DocsView) resultTab.getControl();
      }
      return null;
   }

   /**
    * Delegates to the selected view when it can export, otherwise reports that there is nothing to
    * export.
    */
   @Override
   public void exportResults() {
      final DocsView resultsView = getActiveResultView();
      if (resultsView instanceof Exportable)
      {
         ((Exportable) resultsView).exportResults();
      }
      else
      {
         Dialogs.showError(getShell(), "Export", "No exportable results");
      }
   }

   /**
    * The controller's toolbar is refreshed even when no exportable view is selected.
    */
   @Override
   public void applyExport(final ExportOptions exportOptions) {
      final DocsView resultsView = getActiveResultView();
      if (resultsView instanceof Exportable)
      {
         ((Exportable) resultsView).applyExport(exportOptions);
      }
      appWindow.refreshToolbar();
   }

   private Composite createResultContainer(final Composite parent) {
      final Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      composite.setLayout(GridLayoutBuilder.create().setMargins(0, 0).build());
      return composite;
   }

   /**
    * Creates one result tab for each output part, choosing the view by the part's type. A part
    * whose request session id differs from the last one starts a new session: tabs are cleared
    * unless retaining is on and results exist, and the new tab is selected. Afterwards it may
    * refresh the connection header, ends the execution on a terminal command and returns focus to
    * the editor while the shell lives.
    */
   private void showResult(final OutputPart part) {
      if (resultFolder.isDisposed())
      {
         return;
      }
      final UUID newSessionId = part.getCommand().getRequest().getSessionId();
      final UUID previousSessionId = lastSessionId;
      boolean newSession = !newSessionId.equals(lastSessionId);
      if (newSession)
      {
         lastSessionId = newSessionId;
         // hasResults only becomes true after connecting, so startup messages are cleared by the
         // first real result even with tab retention on.
         if (!retainTabs || !hasResults)
         { // remove tabs when starting a new session, unless we're retaining them
            clearResultTabs();
         }
      }
      if (connected)
      { // could be an error before we are connected
         hasResults = true;
      }

      final int tabTitleLength = 10;
      if (part instanceof LiveDocumentCollectionPart)
      {
         final LiveDocumentCollectionPart documentsResult = (LiveDocumentCollectionPart) part;
         final CTabItem resultTab = DialogSizes.createTab(resultFolder, SWT.CLOSE);
         // do not abbreviate result tab titles
         resultTab.setText(" " + documentsResult.getTitle());
         resultTab.setToolTipText(TextUtils.abbreviate(tabTitleLength, true, documentsResult.getCommand().getTitleText()));
         PrimaryDocsView resultView = new ResultsDocsViewTab(this, resultFolder, appWindow.getResultViewHost(), getConnection(),
             AppPreferences.getInstance().getConfig());
         // Document views get the execution start and the part's own duration for their timing
         // display.
         resultView.setStartTime(executionStart);
         resultView.setDuration(documentsResult.getDuration());
         final CollectionQuery query = documentsResult.getCollectionQuery();
         // The query is bound to this tab's current database and connection before loading.
         query.setDatabaseName(databaseName);
         query.setConnection(getConnection());
         resultView.load(getConnection(), query);
         resultView.setShowClose(true);
         resultTab.setControl(resultView);
         if (newSession)
         {
            // bring up the active tab and the associated toolbar
            resultFolder.setSelection(resultTab);
            appWindow.showResultsToolbar(true, getShell());
            resultView.setCommandSource(editor.getSourceViewer().getTextWidget());
         }
      }
      else if (part instanceof LiveCursorPart)
      {
         final LiveCursorPart cursorResult = (LiveCursorPart) part;
         final CTabItem resultTab = DialogSizes.createTab(resultFolder, SWT.CLOSE);
         // do not abbreviate result tab titles
         resultTab.setText(" " + cursorResult.getTitle());
         resultTab.setToolTipText(TextUtils.abbreviate(tabTitleLength, true, cursorResult.getCommand().getTitleText()));
         CursorDocsView resultView = new CursorDocsViewTab(this, resultFolder, cursorResult.getQuery(), cursorResult.getCursor(), appWindow.getResultViewHost(),
             AppPreferences.getInstance().getConfig(), null, resultTab);
         resultView.setConnection(getConnection());
         resultView.setShowClose(true);
         resultView.setStartTime(executionStart);
         resultView.setDuration(cursorResult.getDuration());
         resultTab.setControl(resultView);
         if (newSession)
         {
            // bring up the active tab and the associated toolbar
            resultFolder.setSelection(resultTab);
            appWindow.showResultsToolbar(true, getShell());
            resultView.setCommandSource(editor.getSourceViewer().getTextWidget());
         }
      }
      else if (part instanceof StaticDocumentCollectionPart)
      {
         final StaticDocumentCollectionPart messageResult = (StaticDocumentCollectionPart) part;
         final CTabItem resultTab = DialogSizes.createTab(resultFolder, SWT.CLOSE);
         // do not abbreviate result tab titles
         resultTab.setText(" " + messageResult.getTitle());
         resultTab.setToolTipText(TextUtils.abbreviate(tabTitleLength, true, messageResult.getCommand().getTitleText()));
         final SourceDocsView resultView = new PrintedDocsViewTab(this, resultFolder, appWindow.getResultViewHost(),
             AppPreferences.getInstance().getConfig(), this);
         resultView.setShowClose(true);
         resultView.setTitle("IntelliShell Output");
         resultView.setStartTime(executionStart);
         // The duration is measured from executionStart up to now, so it includes time spent on
         // earlier parts of the same run.
         resultView.load(
             messageResult.getDocuments(),
             Duration.ofMillis(
                 System.currentTimeMillis() - executionStart.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
         resultTab.setControl(resultView);
         if (newSession)
         {
            // bring up the active tab and the associated toolbar
            resultFolder.setSelection(resultTab);
            appWindow.showResultsToolbar(true, getShell());
            resultView.setCommandSource(editor.getSourceViewer().getTextWidget());
         }
      }
      else if (part instanceof StaticArrayCollectionPart)
      {
         final StaticArrayCollectionPart arrayResult = (StaticArrayCollectionPart) part;
         final CTabItem resultTab = DialogSizes.createTab(resultFolder, SWT.CLOSE);
         // do not abbreviate result tab titles
         resultTab.setText(" " + arrayResult.getTitle());
         resultTab.setToolTipText(TextUtils.abbreviate(tabTitleLength, true, arrayResult.getCommand().getTitleText()));
         final ArrayResultPanel panel = new ArrayDocsViewTab(this, resultFolder, appWindow.getResultViewHost(),
             AppPreferences.getInstance().getConfig(), new PlainFormatter());
         panel.setShowClose(true);
         panel.setTitle("IntelliShell output");
         panel.setArrayField(arrayResult.getArrayField());
         // Timing is filled in only when the panel has no data yet.
         if (panel.getData() == null)
         {
            panel.getTimingInfo().setStart(executionStart);
            panel.getTimingInfo().setEnd(LocalDateTime.now());
            panel.getTimingInfo().setElapsed(getElapsed());
         }
         resultTab.setControl(panel);
         if (newSession)
         {
            // bring up the active tab and the associated toolbar
            resultFolder.setSelection(resultTab);
            appWindow.showResultsToolbar(true, getShell());
            panel.setCommandSource(editor.getSourceViewer().getTextWidget());
         }
      }
      else if ((part instanceof TextPart))
      {
         final TextPart textResult = (TextPart) part;
         // show the tab if we have content, or if it is a statement of kind 1 starting a new session
         final boolean hasContent = !TextUtils.isBlank(textResult.getProcessText());
         // Text output is shown when it has content, or when its command has kind 1 and starts a
         // new session.
         final boolean summary = textResult.getCommand().getKind() == 1 && newSession;
         if (!hasContent && !summary)
         {
            // A blank text part restores the previous session id, so the next part is again
            // compared against the earlier session.
            lastSessionId = previousSessionId;
         }
         else
         {
            final CTabItem resultTab = DialogSizes.createTab(resultFolder, SWT.CLOSE);
            resultTab.setText(" " + textResult.getTitle());
            resultTab.setToolTipText(TextUtils.abbreviate(tabTitleLength, true, textResult.getCommand().getTitleText()));
            final Composite child = createResultContainer(resultFolder);
            final StyledTextEditor outputEditor = new StyledTextEditor(child, SWT.BORDER, SyntaxMode.MEGASHELL,
                StyledTextEditor.FLAG_FIND_REPLACE | StyledTextEditor.FLAG_READ_ONLY);
            outputEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
            outputEditor.getSourceViewer().getTextWidget().setText(Strings.nullToEmpty(textResult.getProcessText()));
            createResultPanel(child, 2);
            resultTab.setControl(child);
            if (newSession)
            {
               // bring up the active tab and the associated toolbar
               resultFolder.setSelection(resultTab);
               appWindow.showResultsToolbar(false, getShell());
            }
         }
      }
      else if (part instanceof RawShellOutputPart)
      {
         final RawShellOutputPart rawResult = (RawShellOutputPart) part;
         final boolean hasContent = !TextUtils.isBlank(rawResult.getShellOutput().getText());
         // Raw output is shown for content or for a command of kind 1; unlike text parts, being a
         // new session is not required.
         final boolean summary = rawResult.getCommand().getKind() == 1;
         if (hasContent || summary)
         {
            final CTabItem resultTab = DialogSizes.createTab(resultFolder, SWT.CLOSE);
            resultTab.setText(" " + rawResult.getTitle());
            resultTab.setToolTipText(TextUtils.abbreviate(tabTitleLength, true, rawResult.getCommand().getTitleText()));
            final Composite child = createResultContainer(resultFolder);
            final StyledTextEditor outputEditor = new StyledTextEditor(child, SWT.BORDER, SyntaxMode.MEGASHELL,
                StyledTextEditor.FLAG_FIND_REPLACE | StyledTextEditor.FLAG_READ_ONLY);
            outputEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
            outputEditor.getSourceViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "INTELLISHELL_RAW_OUTPUT_TEXT");
            outputEditor.getSourceViewer().getTextWidget().setText(Strings.nullToEmpty(rawResult.getShellOutput().getText()));
            outputEditor.addFocusListener(new ResultsFocusListener(this));

            createResultPanel(child, 2);
            resultTab.setControl(child);
            if (newSession)
            {
               // bring up the active tab and the associated toolbar
               resultFolder.setSelection(resultTab);
               appWindow.showResultsToolbar(false, getShell());
            }
         }
      }
      // Parts flagged this way may change the shell's server, database or user, so the header is
      // refreshed from their output.
      if (part.isMayHaveChangedConnectionStatus())
      {
         updateConnectionStatus(part.getShellOutput());
      }
      // Only a terminal command ends the execution; earlier parts of the same request leave the
      // run buttons disabled.
      if (part.getCommand().isTerminal())
      {
         endExecution();
      }
      // on Linux the result tabs are packed and laid out again
      if (Platform.isLinux())
      {
         // On Linux the folder is packed and its parent re-laid out later on the display thread,
         // with the editor focused afterwards.
         resultFolder.pack();
         resultFolder.getParent().redraw();
         DialogSizes.runLater(resultFolder, () -> {
            resultFolder.getParent().layout(true, true);
            if (shellAlive)
            {
               editor.setFocus();
            }
         });
      }
      else
      {
         if (shellAlive)
         {
            editor.setFocus();
         }

      }
   }

   /**
    * Marks the run as active, stamps its start time, disables the run buttons and replaces any old
    * executing tab with a progress view. Its cancel action, after the user confirms, bumps
    * executionId so late output is ignored, sets restartPending so onShellTerminated relaunches
    * the shell, disconnects the shell and ends the execution.
    */
   private void beginExecution() {
      executing = true;
      executionStart = LocalDateTime.now();

      updateRunButtons();
      if (executingTab != null && !executingTab.isDisposed())
      {
         executingTab.dispose();
      }
      executingTab = DialogSizes.createTab(resultFolder, SWT.NONE);
      executingTab.setText("Executing...");
      executingControl = new CancellableProgress(resultFolder, SWT.NONE, true, true, () -> {
         if (Dialogs.openDialog(
             getShell(),
             "Discard Operation",
             "IntelliShell runs on top of a mongo shell process. To discard your current operation, the underlying mongo shell process will be terminated and relaunched.\n\nPlease note that this may not actually cancel the current operation on the server. Please consider using Quarry Desk's Current Operations monitor to explicitly kill long-running, discarded operations.",
             MessageDialog.QUESTION, "cancel_warning_intellishell",
             new String[] { "Discard Operation", IDialogConstants.CANCEL_LABEL }, 0, 1) != Window.OK)
         {
            return;
         }
         if (!DialogSizes.isDisposedOrNull(executingTab))
         {
            executingTab.dispose();
         }

         executionId++;
         restartPending = true;
         shell.disconnect();
         endExecution();
      });
      executingTab.setControl(executingControl);
      resultFolder.setSelection(executingTab);
      // The progress view counts from the same timestamp that result views use.
      executingControl.start(executionStart);
   }

   /**
    * Adds a status row under text output: a hidden cancel toolbar and a status bar whose elapsed
    * time runs from executionStart to the moment this panel is created.
    */
   private Composite createResultPanel(final Composite parent, final int style) {
      final Composite resultsPanel = DialogSizes.createContainer(parent, style);
      resultsPanel.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).indexSpan(1, 1).grab(true, false).build());

      final ToolBar statusToolbar = new ToolBar(resultsPanel, SWT.FLAT);
      statusToolbar.setLayoutData(GridDataBuilder.builder().alignment(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());

      // hidden cancel toolbar
      final ToolItem cancelItem = new ToolItem(statusToolbar, SWT.PUSH);
      cancelItem.setImage(Icons.load(Icon.Cancel));

      statusToolbar.setVisible(false);

      final ExecutionStatusBar statusBar = new ExecutionStatusBar(resultsPanel, SWT.NONE).initialize();
      // adjust the right margin to move the bar further left
      ((GridLayout) statusBar.getLayout()).marginRight = 5;
      final LocalDateTime end = LocalDateTime.now();
      statusBar.setStart(executionStart);
      statusBar.setEnd(end);
      statusBar.setElapsed(Duration.between(executionStart, end));
      return resultsPanel;
   }

   /**
    * Clears the executing flag, removes the progress tab if it still exists and updates the run
    * buttons.
    */
   private void endExecution() {
      executing = false;
      if (executingTab != null && !executingTab.isDisposed())
      {
         executingTab.dispose();
      }
      executingTab = null;

      updateRunButtons();
   }

   /**
    * Buttons are on only while the shell process lives and nothing runs; connected is not checked
    * here.
    */
   private void updateRunButtons() {
      if (shellAlive && !executing)
      {
         enableRunButtons();
      }
      else
      {
         disableRunButtons();
      }
   }

   /**
    * Run selection is enabled only when the editor currently has selected text.
    */
   private void enableRunButtons() {
      runButton.setEnabled(true);
      runAtCursorButton.setEnabled(true);
      final boolean selectionPresent = !editor.getSourceViewer().getTextWidget().getSelectionText().isEmpty();
      runSelectionButton.setEnabled(selectionPresent);
   }

   private void disableRunButtons() {
      runButton.setEnabled(false);
      runAtCursorButton.setEnabled(false);
      runSelectionButton.setEnabled(false);
   }

   /**
    * Disposes every tab, including the executing tab when present; beginExecution and endExecution
    * check isDisposed before touching it.
    */
   public void clearResultTabs() {
      for (final CTabItem item : resultFolder.getItems())
      {
         item.dispose();
      }
   }

   /**
    * After the shell has died, output only switches the header to the connecting panel. A good
    * status updates server, database and user from the shell and passes the database on to the
    * runner; a bad one clears the database, and for a remote shell also the server name, when
    * either was set. Any change re-shows the data panel with the new values on the UI thread.
    */
   private void updateConnectionStatus(final ShellOutput shellOutput) {
      // after the shell has terminated, the output is ignored
      if (!shellAlive)
      {
         showConnectingPanel();
         return;
      }

      if (shellOutput == null)
      {
         return;
      }

      boolean contextChanged = false;
      final ShellStatus status = shellOutput.getStatus();
      if (status != null && status.isOk())
      {
         String updatedServerName = formatServerName(status);
         final String updatedDatabaseName = status.getDatabase();
         final String updatedUserName = status.getUser();

         if (!Objects.equals(updatedServerName, serverName))
         {
            Logger.debug("Connection has changed from '" + this.serverName + "' to '" + updatedServerName + "'.");
            // A different name with a blank host keeps the old server name, although the change
            // still counts.
            if (Strings.isNullOrEmpty(status.getHost()))
            {
               updatedServerName = serverName;
            }
            contextChanged = true;
         }

         if (!Objects.equals(updatedDatabaseName, this.databaseName))
         {
            Logger
                .debug("Database has changed from '" + this.databaseName + "' to '" + updatedDatabaseName + "'.");
            contextChanged = true;
         }

         if (!Objects.equals(updatedUserName, this.userName))
         {
            Logger.debug("User has changed from '" + this.userName + "' to '" + updatedUserName + "'.");
            contextChanged = true;
         }

         serverName = updatedServerName;
         databaseName = updatedDatabaseName;
         userName = updatedUserName;

         shell.setDatabase(databaseName);
      }
      else
      {
         Logger.debug("Status not OK: " + shellOutput.getStatus());
         if (!Strings.isNullOrEmpty(serverName) || this.databaseName != null)
         {
            if (shell.isRemote())
            {
               serverName = "";
            }
            databaseName = null;
            shell.setDatabase(null);
            contextChanged = true;
         }
      }

      if (contextChanged)
      {
         DialogSizes.runLater(this, () -> {
            // show the data browser panel
            showDataView();
            updateDataView(Strings.nullToEmpty(serverName), Strings.nullToEmpty(databaseName), Strings.nullToEmpty(userName));
            dataView.layout(true, true);
            stackContainer.layout();
            getParent().redraw();
            notifyStateChanged();
         });
      }
   }

   private void showConnectingPanel() {
      stackLayout.topControl = connectingPanel;
      stackHost.layout();
      stackContainer.layout();
   }

   private void showDataView() {
      stackLayout.topControl = dataView;
      stackHost.layout();
      stackContainer.layout();
   }

   /**
    * Builds "host (product-version) " from the trimmed status fields, leaving out empty ones: host
    * "h1", product "P" and version "7" give "h1 (P-7) " with its trailing space. When every field
    * is empty a local shell uses the connection's display name and a remote one gets "".
    */
   private String formatServerName(final ShellStatus status) {
      final StringBuilder buff = new StringBuilder();
      final String trimmedHost = Strings.nullToEmpty(status.getHost()).trim();
      if (!trimmedHost.isEmpty())
      {
         buff.append(trimmedHost);
         buff.append(" ");
      }

      final String trimmedServerProduct = Strings.nullToEmpty(status.getServerProduct()).trim();
      if (!trimmedServerProduct.isEmpty())
      {
         buff.append("(");
         buff.append(trimmedServerProduct);
         final String trimmedVersion = Strings.nullToEmpty(status.getVersion()).trim();
         if (!trimmedVersion.isEmpty())
         {
            buff.append("-");
            buff.append(trimmedVersion);
         }
         buff.append(") ");
      }
      if (buff.length() == 0 && !shell.isRemote())
      {
         buff.append(getConnection().getDisplayName());
      }
      
      return buff.toString();
   }

   /**
    * Runs on the shell thread, so everything is posted to the display unless the widget or display
    * is already gone. A pending restart from a discarded run relaunches at once; otherwise the
    * header shows the restart link and the toolbar is disabled until the user clicks it.
    */
   public void onShellTerminated() {
      // callback from the shell thread
      if (!isDisposed() && !getDisplay().isDisposed())
      {
         getDisplay().asyncExec(() -> {
            if (isDisposed()) {
                return;
            }
            shellAlive = false;

            if (restartPending) {
                // restart automatically
                try {
                    restartPending = false;
                    restartShell();
               } catch (Exception e) {
                  Dialogs.showException(getShell(), "Unable to restart shell", e);
                }
               return;
            }

            // let the user restart the shell
            restartState = RestartState.RESTART;
            restartLink.setText("The shell process has terminated. <a>Click here to restart</a>");

            showConnectingPanel();
            // disable toolbar
            for (final ToolItem toolItem : toolBar.getItems())
            {
               toolItem.setEnabled(false);
            }
            layout(true, true);
            restartLink.setFocus();
         });
      }
   }

   /**
    * Maps F5, F6 and F9 plus the Ctrl/Cmd and Enter combinations to the run actions, and adds
    * shortcuts for comments, toggles, formatting, save and open, and Tab indenting. F9 does
    * nothing without a selection, while Ctrl/Cmd+Shift+Enter runs executeSelection, which falls
    * back to the whole script.
    */
   private KeyBindingMap createKeyBindings() {
      final KeyBindingMap bindings = new KeyBindingMap();
      bindings.key(SWT.F5).action(this::executeScript);
      bindings.key(SWT.F6).action(this::executeAtCursor);
      bindings.key(SWT.F9).action(() -> {
         if (hasEditorSelection())
         {
            executeSelection();
         }
      });
      bindings.modKey(SWT.MOD1, SWT.CR).action(this::executeAtSelection);
      bindings.modKey(SWT.MOD1, SWT.KEYPAD_CR).action(this::executeAtSelection);
      bindings.modKey(SWT.MOD1 | SWT.SHIFT, SWT.CR).action(this::executeSelection);
      bindings.modKey(SWT.MOD1 | SWT.SHIFT, SWT.KEYPAD_CR).action(this::executeSelection);
      bindings.modKey(SWT.MOD1, '/').action(this::toggleComment);
      bindings.modKey(SWT.MOD1 | SWT.SHIFT, '7').action(this::toggleComment);
      bindings.modKey(SWT.MOD3 | SWT.SHIFT, 'p').action(this::toggleRetainTabs);
      bindings.modKey(SWT.MOD3 | SWT.SHIFT, 'r').action(this::toggleRawShellMode);
      bindings.modKey(SWT.MOD1, 'b').action(this::toggleQueryBuilder);

      bindings.modKey(SWT.MOD1 | SWT.MOD3, 'l').action(this::formatScript);
      // The context menu shows these accelerators, but a pop-up menu's accelerators do not fire.
      bindings.modKey(SWT.MOD1, 's').action(() -> appWindow.saveScript(this));
      bindings.modKey(SWT.MOD1 | SWT.SHIFT, 's').action(() -> appWindow.saveScriptAs(this));
      bindings.modKey(SWT.MOD1, 'o').action(() -> appWindow.openScript(this));

      bindings.key(SWT.TAB).action(this::indent);
      bindings.modKey(SWT.SHIFT, SWT.TAB).action(this::outdent);
      return bindings;
   }

   public boolean hasEditorSelection() {
      return !editor.getSourceViewer().getTextWidget().getSelectionText().isEmpty();
   }

   /**
    * A null path leaves the title as it is; otherwise only the file name part becomes the tab
    * title.
    */
   public void updateTabTitleFromPath(final String filePath) {
      if (filePath != null)
      {
         final String fileName = new File(filePath).getName();
         this.setTabTitle(fileName);
      }
   }

   /**
    * Changes the enclosing tab's title when this composite sits in one that still exists.
    */
   private void setTabTitle(final String tabTitle) {
      // update the parent tab - if it exists
      final CTabItem tabItem = DialogSizes.findTabItem(this);
      if (tabItem != null && !tabItem.isDisposed())
      {
         tabItem.setText(tabTitle);
      }
   }

   /**
    * Returns null when no enclosing tab is found.
    */
   private String getTabTitle() {
      final CTabItem tabItem = DialogSizes.findTabItem(this);
      if (tabItem == null)
      {
         return null;
      }
      return tabItem.getText();
   }

   @Override
   public String getDatabaseName() {
      return databaseName;
   }

   @Override
   public String getCollectionName() {
      return collectionName;
   }

   /**
    * Returns the supplier's color, or null when the tab was built without a color provider.
    */
   @Override
   public Color getColor() {
      if (colorProvider != null)
      {
         return colorProvider.getColor();
      }
      return null;
   }

   @Override
   public boolean isActive() {
      return appWindow.isActiveEditor(this);
   }

   @Override
   public DocumentType getDocumentType() {
      return DocumentType.INTELLISHELL;
   }

   @Override
   public String getFilePath() {
      return filePath;
   }

   /**
    * Sets the path and then runs notifyStateChanged on the UI thread, blocking the caller until it
    * finishes.
    */
   @Override
   public void setFilePath(final String filePath) {
      this.filePath = filePath;
      getDisplay().syncExec(this::notifyStateChanged);
   }

   @Override
   public boolean isModified() {
      return this.modified;
   }

   @Override
   public void setModified(final boolean modified) {
      this.modified = modified;
      getDisplay().syncExec(this::notifyStateChanged);
   }

   /**
    * Dirty when edited since the last reset, or when marked modified while the file at filePath
    * does not exist.
    */
   @Override
   public boolean isDirty() {
      return dirtyFlag || modified && !new File(filePath).exists();
   }

   @Override
   public void setDirty(final boolean dirty) {
      dirtyFlag = dirty;
      getDisplay().syncExec(this::notifyStateChanged);
   }

   /**
    * Always logs; the dialog is posted later and only while the composite exists.
    */
   @Override
   public void showError(final String userErrorMessage, final Exception cause) {
      Logger.error(cause, userErrorMessage);
      if (isDisposed())
      {
         return;
      }
      DialogSizes.runLater(this, () -> Dialogs.showErrorDetails(getShell(), "Intellishell Script Error", userErrorMessage, cause));
   }

   @Override
   public boolean isAlive() {
      if (isDisposed())
      {
         return false;
      }
      return true;
   }

   /**
    * Normalizes line endings, records the path, and on the UI thread replaces the text, puts the
    * caret at the end and retitles the tab. Returns false without loading when disposed.
    */
   @Override
   public boolean loadContent(final String fileName, final String content) throws Exception {
      if (isDisposed())
      {
         return false;
      }

      final String contentToUse = TextUtils.normalizeLineEndings(content);
      setFilePath(fileName);
      getDisplay().syncExec(() -> {
         editor.setText(contentToUse);
         editor.getSourceViewer().getTextWidget().setSelection(contentToUse.length(), contentToUse.length());
         updateTabTitleFromPath(fileName);
      });

      return true;
   }

   @Override
   public String getEditorContent() throws Exception {
      if (isDisposed())
      {
         return null;
      }

      return editor.getText();
   }

   /**
    * The file is written on the calling thread; only the title update runs on the UI thread.
    */
   @Override
   public boolean saveContent(final String fileName, final String contents) throws Exception {
      if (isDisposed())
      {
         return false;
      }

      TextUtils.writeText(fileName, contents);
      getDisplay().syncExec(() -> updateTabTitleFromPath(fileName));
      return true;
   }

   @Override
   public void logOpenedFile(final String scriptName) {
      UsageLogger.INSTANCE.logOpenedFileInIntelliShell(scriptName);
   }

   /**
    * Returns the folder only while the results side has focus and holds at least one tab, so
    * callers act on results only then.
    */
   @Override
   public CTabFolder getResultFolder() {
      if (focusArea == FocusArea.RESULTS_TAB)
      {
         if (resultFolder.getItemCount() == 0)
         {
            return null;
         }
         return resultFolder;
      }
      return null;
   }

   @Override
   public void runScript() {
      executeScript();
   }

   @Override
   public void resetFocus() {
      focusArea = FocusArea.TOP_LEVEL_TAB;
   }

   /**
    * Pages to the next result tab when the results side has focus and has tabs. Returns false when
    * disposed, when the top level has focus or when there are no tabs, and true for any other
    * focus area without moving.
    */
   @Override
   public boolean focusNext() {
      if (isDisposed())
      {
         return false;
      }

      if (focusArea == FocusArea.TOP_LEVEL_TAB)
      {
         return false;
      }

      if (focusArea == FocusArea.RESULTS_TAB)
      {
         if (resultFolder.getItemCount() == 0)
         {
            return false;
         }
         resultFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
      }
      return true;
   }

   /**
    * Mirror of focusNext that pages to the previous result tab.
    */
   @Override
   public boolean focusPrevious() {
      if (isDisposed())
      {
         return false;
      }

      if (focusArea == FocusArea.TOP_LEVEL_TAB)
      {
         return false;
      }
      else if (focusArea == FocusArea.RESULTS_TAB)
      {
         if (resultFolder.getItemCount() == 0)
         {
            return false;
         }
         resultFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
      }
      return true;
   }

   /**
    * Milliseconds since executionStart, with the local timestamp read in the system time zone.
    */
   private Duration getElapsed() {
      return Duration.ofMillis(System.currentTimeMillis() - executionStart.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
   }

   /**
    * Stores style, database and collection (the last two only when non-null), then connection,
    * tab, color, toggles, data panel, server, builder, script and splitter weights.
    */
   public final IntelliShellSnapshot createSnapshot() {
      final IntelliShellSnapshot snapshot = new IntelliShellSnapshot();
      snapshot.put("style", Integer.valueOf(getStyle()));
      if (databaseName != null)
         snapshot.put("database", databaseName);
      if (collectionName != null)
         snapshot.put("collection", collectionName);
      saveConnectionState(snapshot);
      saveTabState(snapshot);
      saveColor(snapshot);
      saveToggles(snapshot);
      saveDataView(snapshot);
      saveServerDescription(snapshot);
      saveQueryBuilder(snapshot);
      saveScriptState(snapshot);
      saveWeights(snapshot);
      
      return snapshot;
   }

   private void saveColor(final IntelliShellSnapshot snapshot) {
      final Color color = getColor();
      if (color != null)
         snapshot.put("color", DialogSizes.toStoredColor(color.getRGB()));
   }

   /**
    * Reads the check items rather than the fields; the keys must match those in restoreToggles.
    */
   private void saveToggles(final IntelliShellSnapshot snapshot) {
      snapshot.put("retainPreviousTabs", Boolean.valueOf(retainTabsItem.getSelection()));
      snapshot.put("rawShellMode", Boolean.valueOf(rawShellItem.getSelection()));
      snapshot.put("intelliShellAutoActivationStatus", Boolean.valueOf(autoSuggestItem.getSelection()));
   }

   /**
    * The items already exist because the widget constructor ran first; only their selection is
    * set, the icons keep the preference state.
    */
   private void restoreToggles(final IntelliShellSnapshot snapshot) {
      retainTabs = (Boolean)snapshot.get("retainPreviousTabs");
      retainTabsItem.setSelection(retainTabs);
      rawShellMode = (Boolean)snapshot.get("rawShellMode");
      rawShellItem.setSelection(rawShellMode);
      autoSuggest = (Boolean)snapshot.get("intelliShellAutoActivationStatus");
      autoSuggestItem.setSelection(autoSuggest);
   }

   /**
    * Records a class tag for the server kind, checking replica members before sharded servers and
    * using the plain tag otherwise, plus host and port. Nothing is written without a server
    * supplier.
    */
   private void saveServerDescription(final IntelliShellSnapshot snapshot) {
      if (connectionSource != null) {
         final MongoServer serverDescription = connectionSource.get();
         if (serverDescription instanceof ReplicaMemberDescription)
            snapshot.put("serverDescription.class", "DBReplicaMemberDescription");
         else if (serverDescription instanceof ShardedServerDescription)
            snapshot.put("serverDescription.class", "DBShardedServerDescription");
         else
            snapshot.put("serverDescription.class", "DBServerDescription");
         snapshot.put("serverDescription.host", serverDescription.getHost());
         snapshot.put("serverDescription.port", Integer.valueOf(serverDescription.getPort()));
      }
   }

   private void saveDataView(final IntelliShellSnapshot snapshot) {
      snapshot.put(dataView);
   }         
   
   /**
    * The builder is stored as collapsed when hidden, and its own state is added after that.
    */
   protected void saveQueryBuilder(final IntelliShellSnapshot snapshot) {
      snapshot.put("queryBuilder.collapsed", Boolean.valueOf(!visQueryVisible));
      snapshot.put(visQueryBuilder);
   }

   /**
    * Writes both weights when the splitter reports exactly two, otherwise falls back to 50 and 50.
    */
   protected void saveWeights(final IntelliShellSnapshot snapshot) {
       int[] weights = splitter.getWeights();
       if (weights.length == 2) {
           snapshot.put("intellishellWeight", weights[0]);
           snapshot.put("visQueryWeight", weights[1]);
       }
       else {
           snapshot.put("intellishellWeight", 50);
           snapshot.put("visQueryWeight", 50);
       }
   }
   
   /**
    * A missing or unreadable weight is ignored, leaving the 50/50 split set in the constructor.
    */
   protected void restoreWeights(final Snapshot snapshot) {
       try { splitter.setWeights(new int[] {(Integer)snapshot.get("intellishellWeight"), 
                                            (Integer)snapshot.get("visQueryWeight")});
       } catch (Exception ignore) {}
   }
   
   /**
    * The builder is toggled open only once the composite is shown, through runWhenShown.
    */
   protected void restoreQueryBuilder(final IntelliShellSnapshot snapshot) {
      if (!((Boolean)snapshot.get("queryBuilder.collapsed")).booleanValue())
         runWhenShown(this::toggleQueryBuilder);    
   }
   
   @Override
   public Snapshot getSnapshot() {
      return createSnapshot();
   }
   
   /**
    * Controller for the results toolbar, result view host and script open and save actions.
    */
   final AppController appWindow;

   /**
    * Visual query builder in the right half of the splitter, created in the constructor.
    */
   protected QueryBuilder visQueryBuilder = null;
   private boolean visQueryVisible;
   private ToolItem visQueryItem;
   private boolean selectionFromBuilder; // did the editor selection get set from the query builder

   private static final String compositeName = "IntelliShellComposite"; 
   
   /**
    * Current shell runner; restartShell replaces it, and the dispose listener disconnects
    * whichever one is current.
    */
   private CommandRunner shell = null;
   /**
    * Stores if the shell is alive
    */
   private boolean shellAlive = true;

   /**
    * Suppresses the handling of key events in the editor.
    */
   volatile boolean suppressKeys;
   /**
    * Stores if there is an active connection.
    */
   private boolean connected;
   /**
    * Stores if any result has been shown since connecting.
    */
   private boolean hasResults;
   /**
    * Stores if a command is currently executing.
    */
   volatile boolean executing;

   // -----------------------------------------------------------------------------------------------------
   // Composite components

   private Composite stackContainer;
   private Composite stackHost;
   /**
    * topControl chooses whether the restart link panel or the data panel is visible.
    */
   private StackLayout stackLayout;
   private Composite connectingPanel;
   private DataPanel dataView;
   private Link restartLink;
   /**
    * Set to RESTART when the shell ends and back to NONE by resetRestartLink.
    */
   RestartState restartState = RestartState.NONE;

   ToolBar toolBar;
   private ToolItem runButton;
   private ToolItem runAtCursorButton;
   private ToolItem runSelectionButton;
   private ToolItem retainTabsItem;
   private ToolItem rawShellItem;
   private ToolItem autoSuggestItem;

   private StyledTextEditor editor;
   /**
    * Holds every result tab plus the temporary executing tab.
    */
   private final ResultTabFolder resultFolder;
   private CTabItem executingTab;
   private CancellableProgress executingControl;

   private boolean rawShellMode;
   private boolean retainTabs;
   private boolean autoSuggest;
   /**
    * Starts as a random id so the first shown part always begins a new session.
    */
   private UUID lastSessionId = UUID.randomUUID();
   protected SashPanel splitter;

   // -----------------------------------------------------------------------------------------------------
   // Other connection context

   private String serverName;
   private String databaseName;
   private String userName;
   private String collectionName;
   private String filePath = null;
   private boolean modified = false;
   private boolean dirtyFlag = false;

   private ServerSupplier connectionSource = null;
   private ColorProvider colorProvider = null;
   /**
    * Set by the discard action and read inside onShellTerminated's posted task to choose between
    * an automatic restart and the restart link.
    */
   private volatile boolean restartPending = false;
   /**
    * Tracks whether the editor side or the result tabs last had focus; getResultFolder and the
    * focus methods depend on it.
    */
   FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;
   /**
    * Counter used to drop output from discarded runs; submitScript and the discard action both
    * increment it.
    */
   protected int executionId = -1;

   // --------------------------------------------------------------------------------------------------------
   // Bookmarking items
   ToolItem bookmarkItem;

   // --------------------------------------------------------------------------------------------------------
   // Intellisense items:

   private CompletionProvider completionProvider = null;
   private MongoConnector mongoConnector;
   private CommandQueue executor;
   private ObjectLiteralFormatter literalFormatter;
   /**
    * Starts at construction time so status bars and elapsed times have a value before the first
    * run.
    */
   private LocalDateTime executionStart = LocalDateTime.now();

   // -----------------------------------------------------------------------------------------------------
   // Shared, static storage

   static ScriptHistoryStore scriptHistory;
   /**
    * Shared bookmark store; updateBookmarkIcon tolerates it being null before createHistoryBar
    * runs.
    */
   static ScriptBookmarkStore bookmarks;
   // -----------------------------------------------------------------------------------------------------

}

/*
 * Panel where the user picks a collection, fills in query, projection and sort editors, and
 * inserts the result into the shell as a find() call. The editors live in a QueryFieldsPanel
 * (controller) placed below the collection row. Every edit or pick in the collection combo goes
 * through onQueryChanged to loadFieldNames, which clears the editors' completions and starts a
 * FieldNamesLoader thread; its results arrive later on the UI thread. Instances come from create,
 * which first tries to restore saved state and otherwise builds a fresh panel, while saveState
 * writes the panel and its controller back.
 */
package t3.dataman.intellishell;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.dataman.mongodb.valuerange.QueryFieldsPanel;
import t3.utils.state.ComponentState;
import t3.utils.state.Restorable;
import t3.utils.state.StateParameters;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactories;

public final class QueryBuilder extends Composite implements Restorable {

	/**
	 * Holds the query, projection and sort editors along with their field-name completions. It is
	 * created in the constructor after the collection row.
	 */
	final QueryFieldsPanel controller;

	/**
	 * Incremented on the UI thread by loadFieldNames and read by FieldNamesLoader threads to
	 * detect stale requests. It is volatile so those threads see the latest value.
	 */
	volatile int changeCount = 0;
	private Combo collectionCombo;
	/**
	 * Receives the finished find() text from insertQuery.
	 */
	private Consumer queryInserter;
	Runnable hideCallback;
	/**
	 * Read by FieldNamesLoader on its own thread. When get() returns null the scan is skipped;
	 * otherwise the result is cast to CompletionRequest.
	 */
	Supplier schemaScannerSupplier;
	/**
	 * The database name passed to findFields, set through setDatabaseName.
	 */
	String databaseName;
	/**
	 * The same string that QueryBuilderState.getType returns.
	 */
	private static final String STATE_TYPE = "IntelliShellQueryBuilder";

	/**
	 * Passes the arguments to Restorable.restore under fixed keys. The restoring constructor reads
	 * the same keys ("insertQuery", "hideQueryBuilder" and the others), so renaming a key on one
	 * side breaks restore. When restore yields null, a fresh panel is built and initState is
	 * called on it.
	 */
	public static QueryBuilder create(Composite parent,
	                                  Supplier schemaScannerSupplier,
	                                  Runnable runQueryCallback,
	                                  Consumer<String> queryInserter,
	                                  Runnable hideCallback) {
		StateParameters params = new StateParameters(
			"parent", parent,
			"schemaScannerSupplier", schemaScannerSupplier,
			"runQueryCallback", runQueryCallback,
			"insertQuery", queryInserter,
			"hideQueryBuilder", hideCallback);
		var queryBuilder = (QueryBuilder) Restorable.restore(QueryBuilder.class, params);
		if (queryBuilder == null) {
			queryBuilder = new QueryBuilder(
				parent, schemaScannerSupplier, runQueryCallback, queryInserter,
				hideCallback);
			queryBuilder.initState();
		}
		return queryBuilder;
	}

	private QueryBuilder(Composite parent,
	                     Supplier schemaScannerSupplier,
	                     Runnable runQueryCallback,
	                     Consumer queryInserter,
	                     Runnable hideCallback) {
		super(parent, SWT.BORDER);
		setLayout(GridLayoutBuilder.fillDefaults()
		                           .numColumns(1)
		                           .equalWidth(false)
		                           .extendedMargins(0, 0, 0, 0)
		                           .margins(0, 0)
		                           .spacing(5, 0)
		                           .create());
		setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// The collection row is created before the controller, so in the one-column grid the row
		// sits above the editors.
		createControls();
		//noinspection Convert2Lambda
		controller = QueryFieldsPanel.create(this, new Consumer<String>() {
			@Override
			public void accept(String fieldName) {

			}
		}, new Consumer<String>() {
			@Override
			public void accept(String fieldName) {

			}
		}, new Consumer<String>() {
			@Override
			public void accept(String fieldName) {

			}
		}, () -> {
			// The controller's run action first inserts the current query and then calls
			// runQueryCallback.
			insertQuery();
			runQueryCallback.run();
		});
		this.schemaScannerSupplier = schemaScannerSupplier;
		this.queryInserter = queryInserter;
		this.hideCallback = hideCallback;
	}

	/**
	 * Restoring constructor, reached from QueryBuilderState.create. It builds the panel from the
	 * saved parameters and then applies the restored state.
	 */
	QueryBuilder(QueryBuilderState queryBuilderState, StateParameters params) {
		this((Composite) params.get("parent"),
		     (Supplier) params.get("schemaScannerSupplier"),
		     (Runnable) params.get("runQueryCallback"),
		     (Consumer) params.get("insertQuery"),
		     (Runnable) params.get("hideQueryBuilder"));
		applyRestoredState();
	}

	private void createControls() {
		var collectionsComposite = new Composite(this, SWT.NONE);
		collectionsComposite.setLayoutData(
			GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		collectionsComposite.setLayout(GridLayoutBuilder.swtDefaults().numColumns(4).margins(5, 5).create());
		var collectionLabel = new Label(collectionsComposite, SWT.NONE);
		collectionLabel.setLayoutData(
			GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).create());
		collectionLabel.setText("Collection:");
		collectionCombo = (Combo) WidgetFactories.COMBO.create(collectionsComposite);
		collectionCombo.setLayoutData(GridDataBuilder.defaults()
		                                             .align(SWT.FILL, SWT.CENTER)
		                                             .grab(true, false)
		                                             .create());
		// List picks and typed edits both reach onQueryChanged.
		collectionCombo.addSelectionListener(new ComboSelectionListener(this));
		collectionCombo.addModifyListener(new ComboModifyListener(this));
		registerControl(collectionCombo, "comboCollections");
		var insertButton = new Button(collectionsComposite, SWT.PUSH);
		insertButton.setLayoutData(
			GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		insertButton.setText("Insert");
		insertButton.addSelectionListener(new InsertButtonListener(this));
		var closeButton = new Button(collectionsComposite, SWT.PUSH);
		closeButton.setLayoutData(
			GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		closeButton.setText("Hide");
		closeButton.addSelectionListener(new HideButtonListener(this));
	}

	@SuppressWarnings("ConstantConditions")
	public void setCollections(Collection collectionNames) {
		// In SWT, removeAll also clears the combo's text, so the old text is saved here and put
		// back trimmed after the new items are added; e.g. " orders " comes back as "orders".
		var oldText = collectionCombo.getText();
		collectionCombo.removeAll();
		// A null collection leaves the combo empty and skips notifyStateChanged.
		if (collectionNames == null) {
			return;
		}
		for (var name : collectionNames) {
			collectionCombo.add((String) name);
		}
		collectionCombo.setText(StringUtils.trimToEmpty(oldText));
		notifyStateChanged();
	}

	/**
	 * onQueryChanged is called explicitly so the field names reload for the new text.
	 */
	public void setCollectionText(String collectionPrefix) {
		collectionCombo.setText(collectionPrefix);
		onQueryChanged();
	}

	@SuppressWarnings("StringConcatenationMissingWhitespace")
	final void insertQuery() {
		// For collection my"coll, query {a: 1}, no projection and sort {a: -1}, this builds
		// db.getCollection("my\"coll").find({a: 1}).sort({a: -1}).
		var output = new StringBuilder();
		output.append("db.getCollection(\"");
		// escapeEcmaScript escapes quotes and backslashes, so the name cannot end the string
		// literal early.
		output.append(StringEscapeUtils.escapeEcmaScript(collectionCombo.getText()));
		output.append('"');
		output.append(").find(");
		output.append(controller.getQuery());
		// Projection and sort are added only when non-empty, so an empty projection gives
		// find(query) rather than find(query, ).
		if (!controller.getProjection().isEmpty()) {
			output.append(", ");
			output.append(controller.getProjection());
		}
		output.append(")");
		if (!controller.getSort().isEmpty()) {
			output.append(".sort(");
			output.append(controller.getSort());
			output.append(")");
		}
		queryInserter.accept(output.toString());
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	final void onQueryChanged() {
		loadFieldNames();
	}

	@SuppressWarnings({"StringConcatenationMissingWhitespace", "LineLength"})
	public void loadFieldNames() {
		// The counter is bumped first, which makes every loader already running stale before the
		// new loader captures the new value.
		changeCount++;
		var text = collectionCombo.getText();
		var display = getDisplay();
		// Completions are cleared at once so the editors don't offer the previous collection's
		// fields while the new scan runs.
		controller.setFieldNames(new String[0]);
		controller.getQueryEditor().refreshProposals();
		controller.getProjectionEditor().refreshProposals();
		controller.getSortEditor().refreshProposals();
		// field names are scanned off the UI thread
		new Thread(new FieldNamesLoader(this, text, display)).start();
	}

	public static String getSubordinateStateKey() {
		return "intelliShellQueryBuilder";
	}

	/**
	 * The controller is stored as a subordinate of this state, so its editors are saved along with
	 * the collection combo.
	 */
	public final QueryBuilderState saveState() {
		var storedState = new QueryBuilderState();
		saveControls(storedState);
		storedState.addSubordinate(controller);
		return storedState;
	}

	@Override
	public ComponentState getSnapshot() {
		return saveState();
	}

	/** Shows a status (such as "Fetching collections...") as the collection box's tool tip. */
	public void setStatusText(String text) {
		collectionCombo.setToolTipText(text);
	}
}

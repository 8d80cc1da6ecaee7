/*
 * Background job that asks the schema scanner for one collection's field names and hands them to
 * the QueryBuilder on the UI thread. QueryBuilder.loadFieldNames bumps changeCount and starts one
 * loader per change. Each loader compares its captured count with the current count, both before
 * scanning and inside the posted UI task, so only the newest request updates the editors.
 */
package t3.dataman.intellishell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

import t3.utils.ShellEnvEntry;
import t3.utils.shell.cache.CompletionRequest;

class FieldNamesLoader implements Runnable {

	final Display display;
	final QueryBuilder owner;
	private int requestId;
	final String collectionText;

	FieldNamesLoader(
		QueryBuilder owner,
		String collectionText, Display display) {
		this.owner = owner;
		this.collectionText = collectionText;
		this.display = display;
		// Captured at creation. Any later loadFieldNames call makes this loader stale.
		this.requestId = owner.changeCount;
	}

	@Override
	public void run() {
		// a newer request has been started meanwhile
		if (requestId != owner.changeCount) {
			return;
		}
		// With no scanner there are no completions, and the editors keep the empty list that
		// loadFieldNames set.
		if (owner.schemaScannerSupplier.get() == null) {
			return;
		}
		Map<String, List<ShellEnvEntry>> fieldNames = ((CompletionRequest) owner
			.schemaScannerSupplier.get())
			.findFields(owner.databaseName, collectionText);
		// When nothing is found, the cleared list also stays in place.
		if (fieldNames == null || fieldNames.isEmpty()) {
			return;
		}
		final List<String> allFieldNames = new ArrayList<>();
		if (display.isDisposed()) {
			return;
		}
		// Keys are collection names. An empty key adds bare field names; any other key becomes a
		// prefix, e.g. key "orders" and field "total" give "orders.total".
		for (var collectionName : fieldNames.keySet()) {
			var fields = fieldNames.get(collectionName);
			if (fields == null) {
				continue;
			}
			// too many fields: give up
			if (allFieldNames.size() > 100) {
				return;
			}
			// The size is tested before each add, so at most 101 names are kept. A 102nd name
			// makes the whole load return without publishing anything.
			for (var field : fields) {
				// too many fields: give up
				if (allFieldNames.size() > 100) {
					return;
				}
				allFieldNames.add((collectionName.isEmpty() ? "" : collectionName + ".") +
					field.getName());
			}
		}
		Collections.sort(allFieldNames);
		display.asyncExec(() -> {
			// Checked again on the UI thread, because another change may have happened while this
			// task waited in the queue.
			if (requestId != owner.changeCount) {
				return;
			}
			if (owner.controller.getQueryEditor().isDisposed()) {
				return;
			}
			var completions = new String[allFieldNames.size()];
			allFieldNames.toArray(completions);
			owner.controller.setFieldNames(completions);
			owner.controller.getQueryEditor().refreshProposals();
			owner.controller.getProjectionEditor().refreshProposals();
			owner.controller.getSortEditor().refreshProposals();
			owner.notifyStateChanged();
		});
	}
}

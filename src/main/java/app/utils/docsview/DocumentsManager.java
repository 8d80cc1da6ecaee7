package app.utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.bson.Document;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;

import t3.utils.compare.Comparison;
import t3.utils.compare.Direction;
import t3.utils.compare.SyncPair;
import t3.utils.connman.Connection;
import t3.utils.document.DocumentTree;
import t3.utils.document.FieldNode;
import t3.utils.document.DocumentArray;
import t3.utils.document.Field;
import t3.utils.mongo.DocumentConverter;
import t3.utils.tasks.base.Task;
import t3.utils.tasks.base.BackgroundTask;
import t3.utils.tasks.sync.DocumentCounts;
import t3.utils.tasks.transfer.OperationType;
import t3.utils.tasks.transfer.progress.OperationResult;

/**
 * Runs the tasks of a documents view on its collection: each write goes through the driver on a
 * background thread, then the task's completion step reports to the view on the UI thread.
 */
public class DocumentsManager
{
    /**
     * Daemon threads let the application exit while tasks are still pending. The cached pool
     * starts a new thread whenever none is idle.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "documents-task");
        t.setDaemon(true);
        return t;
    });

    private final Connection connection;
    private final String database;
    private final String collection;
    /**
     * Synchronized because operations are added on the calling thread and checked from background
     * threads.
     */
    private final Set<Operation> operations = Collections.synchronizedSet(new HashSet<>());

    /** Background work returning how many documents it handled. */
    interface Work
    {
        long run() throws Exception;
    }

    /** Creates the documents manager. */
    public DocumentsManager(Connection connection, String database, String collection)
    {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    /** The connection. */
    public Connection getConnection()
    {
        return connection;
    }

    /** The database. */
    public String getDatabase()
    {
        return database;
    }

    /** The collection name. */
    public String getCollectionName()
    {
        return collection;
    }

    /** The driver's collection the tasks write to. */
    public MongoCollection<Document> getCollection(Connection cnn, String db, String coll)
    {
        return cnn.getMongoDatabase(db).getCollection(coll);
    }

    private MongoCollection<Document> coll()
    {
        return getCollection(connection, database, collection);
    }

    /** Registers a running operation of a view. */
    Operation startOperation(ResultsView view, String text)
    {
        Operation op = new Operation();
        operations.add(op);
        view.startProgress(op, text);
        return op;
    }

    /** Releases a finished operation. */
    public void operationDone(Operation operation)
    {
        operations.remove(operation);
    }

    /** Whether an operation is still registered. */
    public boolean isRunning(Operation operation)
    {
        return operations.contains(operation);
    }

    /** Runs work in the background, then done on the UI thread with its count and error. */
    void run(ResultsView view, String status, BackgroundTask work, Task done)
    {
        // Progress is shown with no Operation, so isRunning never applies to this work.
        view.startProgress(null, status);
        EXECUTOR.execute(() -> {
            work.run();
            // Count and error are set before the task is queued, so the UI thread sees both.
            done.setCount(work.getCount());
            done.setError(work.getError());
            view.asyncExecOnUiThread(done);
        });
    }

    private void run(ResultsView view, String status, Work work, Task done)
    {
        run(view, status, new BackgroundTask() {
            @Override
            public void execute() throws Exception
            {
                // The Work's count becomes the BackgroundTask's count, which is passed on to the
                // completion task.
                count = work.run();
            }
        }, done);
    }

    private static Document idFilter(FieldNode field)
    {
        // Every field writes to its top-level document: the root must be a DocumentTree and
        // supplies the _id, and nested fields are addressed by their dotted key.
        return new Document("_id", ((DocumentTree) field.getRoot()).getId());
    }

    /** Replaces a shown document by its edited content. */
    public void editDocument(ResultsView view, DocumentTree document, Document content)
    {
        DocumentTree edited = DocumentConverter.toDocument(content);
        String title = document.getName();
        edited.setName(title);
        // The matched count is used, so saving unchanged content still reports 1.
        run(view, "Saving document", () -> coll().replaceOne(new Document("_id", document.getId()), content).getMatchedCount(),
            new EditDocumentTask(this, view, "Edit Document", edited, title + " [not saved]"));
    }

    /** Sets a field's value in its document. */
    public void setFieldValue(ResultsView view, FieldNode field, Object value)
    {
        // The tree and the view change before the write. An unchanged value is written but
        // modifies 0 documents.
        field.setValue(value);
        view.refreshField(field);
        run(view, "Setting value", () -> coll().updateOne(idFilter(field),
            new Document("$set", new Document(field.getKey(), value))).getModifiedCount(),
            new SetFieldValueTask(this, view, "Set Value", field));
    }

    /**
     * Updates a field's value: in its document only, or (valueMode) in every document holding
     * the same value at that key.
     */
    public void updateValue(ResultsView view, FieldNode field, Object newValue, boolean valueMode)
    {
        // The old value is read before the field is changed below, because in value mode the
        // filter must match documents still holding it.
        Object old = field.getValue();
        Document filter = valueMode ? new Document(field.getKey(), old) : idFilter(field);
        // In value mode the shown field keeps its value. The task gets a detached node carrying
        // the new one.
        FieldNode updated = new FieldNode(field.getName(), t3.utils.document.FieldType.of(newValue), newValue);
        if (!valueMode) {
            field.setValue(newValue);
            updated = field;
        }
        run(view, "Updating value", () -> coll().updateMany(filter,
            new Document("$set", new Document(field.getKey(), newValue))).getModifiedCount(),
            new UpdateValueTask(this, view, "Update Value", valueMode, field.getKey(), updated));
    }

    /** Updates a field's value only where the document still holds the value shown (checked). */
    public void updateValueChecked(ResultsView view, FieldNode field, Object newValue, boolean valueMode)
    {
        // The filter also requires the stored value to equal the shown one, so a document changed
        // elsewhere matches nothing.
        Document filter = valueMode ? new Document(field.getKey(), field.getValue())
            : idFilter(field).append(field.getKey(), field.getValue());
        run(view, "Updating value", () -> {
            long n = coll().updateMany(filter, new Document("$set", new Document(field.getKey(), newValue))).getModifiedCount();
            // Zero modified also results when the stored value already equals newValue, and that
            // case fails too.
            if (n == 0) {
                throw new IllegalStateException("The value was changed meanwhile; nothing updated");
            }
            // The shown field changes only after the write succeeded, and it does so on the
            // background thread.
            if (!valueMode) {
                field.setValue(newValue);
            }
            return n;
        }, new UpdateValueCheckTask(this, view, "Update Value", valueMode, field.getKey(), field));
    }

    /** Replaces each of several old values of a key by newValue in all documents. */
    public void updateValues(ResultsView view, String key, List<Object> oldValues, Object newValue)
    {
        // One task object reports every step. After each old value it runs on the UI thread with
        // the running total, so old values updating 2, 0 and 5 documents show 2, 2 and 7.
        UpdateValuesTask done = new UpdateValuesTask(this, view, "Update Values", oldValues, 0, key);
        view.startProgress(null, "Updating values");
        EXECUTOR.execute(() -> {
            long total = 0;
            for (Object old : oldValues) {
                try {
                    total += coll().updateMany(new Document(key, old),
                        new Document("$set", new Document(key, newValue))).getModifiedCount();
                }
                catch (RuntimeException e) {
                    done.setError(e);
                }
                done.setCount(total);
                // syncExec blocks this thread until the view has shown the step, so the steps
                // cannot overtake each other and the failure check below sees what the task
                // recorded.
                view.getDisplay().syncExec(done);
                // The first failing value ends the loop, so later values are not tried and the
                // final report below is skipped.
                if (done.hasFailed()) {
                    return;
                }
            }
            view.asyncExecOnUiThread(done);
        });
    }

    /** Adds a field to a document (into parent, the document or an embedded document). */
    public void addField(ResultsView view, Field parent, FieldNode field)
    {
        // The field is shown before the write.
        parent.addChild(field);
        run(view, "Adding field", () -> coll().updateOne(idFilter(field),
            new Document("$set", new Document(field.getKey(), field.getValue()))).getModifiedCount(),
            new AddFieldTask(this, view, "Add Field", field));
    }

    /** Adds a key to an embedded document, or an element to an array; shown once written. */
    public void addKey(ResultsView view, Field target, FieldNode value)
    {
        // An array gets the value appended with $push. An embedded document gets it at the dotted
        // path key.name.
        Document update = target.getFieldType() == t3.utils.document.FieldType.ARRAY
            ? new Document("$push", new Document(target.getKey(), value.getValue()))
            : new Document("$set", new Document(target.getKey() + "." + value.getName(), value.getValue()));
        // An array element is named by its index, the current child count, so with 3 elements the
        // new one is named "3".
        if (target instanceof DocumentArray) {
            value.setName(String.valueOf(target.getChildren().size()));
        }
        run(view, "Adding key", () -> coll().updateOne(idFilter(target), update).getModifiedCount(),
            new AddKeyTask(this, view, "Add Key", target, value));
    }

    /** Sets key to value in every document matching the filter. */
    public void addValue(ResultsView view, Document filter, String key, Object value)
    {
        run(view, "Adding value", () -> coll().updateMany(filter, new Document("$set", new Document(key, value))).getModifiedCount(),
            new AddValueTask(this, view, "Add Value", key));
    }

    /** Removes a field from its document, or (all) from every document that has it. */
    public void removeField(ResultsView view, FieldNode field, boolean all)
    {
        String key = field.getKey();
        // With all, every document having the key is affected, not only the shown one.
        Document filter = all ? new Document(key, new Document("$exists", true)) : idFilter(field);
        run(view, "Removing field", () -> {
            // $unset ignores the value given. The tree loses the child only after the write and
            // only in single mode.
            long n = coll().updateMany(filter, new Document("$unset", new Document(key, ""))).getModifiedCount();
            if (!all && field.getParent() != null) {
                field.getParent().removeChild(field);
            }
            return n;
        }, new RemoveFieldTask(this, view, "Remove Field", all, field));
    }

    /** Renames a field in its document, or (all) in every document that has it. */
    public void renameKey(ResultsView view, FieldNode field, String newName, boolean all)
    {
        String key = field.getKey();
        // Keeps the parent path and swaps the last part. For key "a.b.c" with name "c" and newName
        // "d" this gives "a.b.d", so the key must end with the field's name.
        String newKey = key.substring(0, key.length() - field.getName().length()) + newName;
        Document filter = all ? new Document(key, new Document("$exists", true)) : idFilter(field);
        run(view, "Renaming key", () -> coll().updateMany(filter, new Document("$rename", new Document(key, newKey))).getModifiedCount(),
            new RenameKeyTask(this, view, "Rename Key", all, newKey, field, newName));
    }

    private RemoveAllTask removed(ResultsView view)
    {
        BiConsumer<String, Throwable> onError = view::reportError;
        Function<String, Object> onSuccess = m -> {
            view.showMessage("Remove", m);
            view.refresh();
            return m;
        };
        return new RemoveAllTask(this, onError, onSuccess);
    }

    /** Deletes the documents matching filter; none deleted is an error. */
    public void deleteRequired(ResultsView view, Document filter)
    {
        run(view, "Deleting", new DeleteRequiredTask(this, connection, database, collection, filter), removed(view));
    }

    /** Deletes all documents matching filter (a null filter deletes nothing). */
    public void deleteAll(ResultsView view, Document filter)
    {
        run(view, "Deleting", new DeleteAllTask(this, filter, connection, database, collection), removed(view));
    }

    /** Applies an update to all documents matching filter. */
    public void updateAll(ResultsView view, Document filter, Document update)
    {
        BiConsumer<String, Throwable> onError = view::reportError;
        Function<String, Object> onSuccess = m -> {
            view.showMessage("Update", m);
            view.refresh();
            return m;
        };
        run(view, "Updating", () -> coll().updateMany(filter, update).getModifiedCount(),
            new UpdateAllTask(this, onError, onSuccess));
    }

    /** Shows the properties of the named index in the view. */
    public void showIndexProperties(ResultsView view, String indexName)
    {
        run(view, "Loading index", new LoadIndexesTask(this, connection, database, collection, indexName, view),
            new ShowIndexPropertiesTask(this, view));
    }

    /** Pairs the documents of this collection (source) with those of target by _id. */
    public Comparison compare(String target)
    {
        // Insertion order keeps the source documents first, then those found only in target. Both
        // collections are read completely into memory.
        Map<Object, SyncPair> pairs = new LinkedHashMap<>();
        for (Document d : coll().find()) {
            pairs.put(d.get("_id"), new SyncPair(DocumentConverter.toDocument(d), null));
        }
        for (Document d : getCollection(connection, database, target).find()) {
            SyncPair p = pairs.get(d.get("_id"));
            if (p == null) {
                pairs.put(d.get("_id"), new SyncPair(null, DocumentConverter.toDocument(d)));
            }
            else {
                p.target = DocumentConverter.toDocument(d);
            }
        }
        return new Comparison(new ArrayList<>(pairs.values()));
    }

    private MongoCollection<Document> side(Direction d, String target)
    {
        return d == Direction.SOURCE ? coll() : getCollection(connection, database, target);
    }

    /** Reads the pair's document written by a copy again, so that a later sync copies it as it now is. */
    private long reread(String target, SyncPair pair, Direction direction, long modified)
    {
        DocumentTree other = direction == Direction.SOURCE ? pair.target : pair.source;
        // The document just written is read again from the side that received the copy, and the
        // pair points to that fresh copy.
        DocumentTree now = DocumentConverter.toDocument(side(direction.getOppositeLocation(), target).find(new Document("_id", other.getId())).first());
        if (direction == Direction.SOURCE) {
            pair.target = now;
        }
        else {
            pair.source = now;
        }
        // The count of the write is passed through unchanged.
        return modified;
    }

    /** Copies a field of one side's document into the other side's document of the pair. */
    public void copyField(ResultsView view, String target, SyncPair pair, FieldNode field, Direction direction)
    {
        DocumentTree other = direction == Direction.SOURCE ? pair.target : pair.source;
        // Without a document on the other side nothing is written and the count is 0.
        boolean success = other != null;
        run(view, "Copying field", () -> success ? reread(target, pair, direction, side(direction.getOppositeLocation(), target).updateOne(
            new Document("_id", other.getId()), new Document("$set", new Document(field.getKey(), field.getValue()))).getModifiedCount()) : 0,
            new CopyFieldTask(this, view, success, field));
    }

    /** Appends elements of an array of one side's document to the same array on the other side. */
    public void copyArrayElements(ResultsView view, String target, SyncPair pair, List<FieldNode> elements, Direction direction)
    {
        DocumentTree other = direction == Direction.SOURCE ? pair.target : pair.source;
        // An empty selection writes nothing, which also guards the get(0) below. All elements are
        // taken to share the first one's parent array.
        boolean success = other != null && !elements.isEmpty();
        List<Object> values = new ArrayList<>();
        elements.forEach(e -> values.add(e.getValue()));
        run(view, "Copying array elements", () -> success ? reread(target, pair, direction, side(direction.getOppositeLocation(), target).updateOne(
            new Document("_id", other.getId()), new Document("$push", new Document(elements.get(0).getParent().getKey(),
                new Document("$each", values)))).getModifiedCount()) : 0,
            new CopyArrayElementsTask(this, view, success, elements));
    }

    /**
     * Copies the selected pairs' documents in the direction given; with removeOthers, documents
     * only on the other side are removed there. A document that cannot be inserted because its
     * _id exists already is a conflict.
     */
    public void syncDocuments(ResultsView view, String target, List<SyncPair> pairs, Direction direction,
        boolean removeOthers, boolean showSummary, boolean showAlways)
    {
        Operation op = startOperation(view, "Synchronizing");
        // The destination is the side opposite the direction, resolved once on the calling thread.
        MongoCollection<Document> to = side(direction.getOppositeLocation(), target);
        List<Object> removed = new ArrayList<>();
        EXECUTOR.execute(() -> {
            long copied = 0;
            int conflicts = 0;
            Throwable error = null;
            try {
                for (SyncPair p : pairs) {
                    DocumentTree from = direction == Direction.SOURCE ? p.source : p.target;
                    DocumentTree other = direction == Direction.SOURCE ? p.target : p.source;
                    if (!p.selected) {
                        continue;
                    }
                    if (from == null) {
                        if (removeOthers && other != null) {
                            to.deleteOne(new Document("_id", other.getId()));
                            removed.add(other);
                        }
                        continue;
                    }
                    // Unselected pairs are skipped entirely, but the total passed to
                    // DocumentCounts below is still pairs.size(), selected or not.
                    Document doc = DocumentConverter.toDocument(from);
                    try {
                        if (other != null) {
                            // Pairs share one _id, so replacing by the source document's _id
                            // overwrites the paired document.
                            to.replaceOne(new Document("_id", from.getId()), doc);
                        }
                        else {
                            to.insertOne(doc);
                        }
                        copied++;
                    }
                    catch (MongoWriteException e) {
                        // Only a duplicate _id counts as a conflict and the loop goes on. Any
                        // other write error leaves the loop through the outer catch.
                        if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
                            throw e;
                        }
                        conflicts++;
                    }
                }
            }
            catch (RuntimeException e) {
                error = e;
            }
            // The task is built after the loop whether or not it failed, so the view always gets
            // the copied count, the removed documents and the error together.
            SyncDocumentsTask done = new SyncDocumentsTask(this, op, view,
                new DocumentCounts(pairs.size(), removed.size(), conflicts), pairs, direction, removed, showSummary, showAlways);
            done.setCount(copied);
            done.setError(error);
            view.asyncExecOnUiThread(done);
        });
    }

    /** Copies the documents matching filter into another collection, reporting as a COPY. */
    public Operation copyDocuments(ResultsView view, Document filter, String target)
    {
        Operation op = startOperation(view, "Copying documents");
        OperationListener listener = new OperationListener(this, view, op, OperationType.COPY, true, "Copy: ");
        EXECUTOR.execute(() -> {
            long processed = 0;
            long skipped = 0;
            try {
                MongoCollection<Document> to = getCollection(connection, database, target);
                // Every failed insert, whatever its cause, is counted as skipped and copying goes
                // on. With 10 found and 2 failing, the result is 10 processed and 2 skipped.
                for (Document d : coll().find(filter)) {
                    processed++;
                    try {
                        to.insertOne(d);
                    }
                    catch (MongoWriteException e) {
                        skipped++;
                    }
                    // Progress is reported after every document.
                    listener.onOperationMessage(processed + " documents");
                }
                listener.onOperationFinished(new OperationResult(processed, skipped, null));
            }
            catch (RuntimeException e) {
                listener.onOperationFailed(new OperationResult(processed, skipped, null), e);
            }
        });
        return op;
    }

    /**
     * Runs a task on the task server (Tools > Task Server Settings) and follows it: its status
     * goes to the view's output while it runs, then the view tells it finished.
     */
    public Operation runServerTask(ResultsView view, t3.tasks.TaskState state)
    {
        Operation op = startOperation(view, "Running " + state.getName() + " on the task server");
        ServerTaskListener listener = new ServerTaskListener(this, view, op);
        EXECUTOR.execute(() -> {
            try {
                t3.utils.online.api.TaskServerClient client = app.tasks.TasksMenu.serverClient();
                String id = ((t3.utils.online.runningtasks.ExecuteTaskResponse) client.send(
                    new t3.utils.online.runningtasks.ExecuteTaskOperation(state))).getExecutionId();
                String status = "RUNNING";
                // Polling stops when the server reports anything but RUNNING or when the operation
                // has been released through operationDone.
                while ("RUNNING".equals(status) && isRunning(op)) {
                    t3.utils.server3t.Task task = ((t3.utils.online.runningtasks.GetDetailsResponse) client.send(
                        new t3.utils.online.runningtasks.GetDetailsOperation(id))).getTask();
                    // A task the server no longer returns ends the loop as REMOVED.
                    status = task == null ? "REMOVED" : task.getStatus();
                    listener.onServerMessage(state.getName() + ": " + status);
                    // Waits a second only between RUNNING polls, so a finished status is reported
                    // without delay.
                    Thread.sleep("RUNNING".equals(status) ? 1000 : 0);
                }
            }
            catch (Exception e) {
                listener.onServerMessage("Error: " + e.getMessage());
            }
            listener.onServerTaskFinished();
        });
        return op;
    }

    /** Validates a JSON file in the background; the view shows the count or the error. */
    public Operation validateJson(ResultsView view, String path)
    {
        // The runner reports through the listener, which the view uses to show the count or the
        // error.
        Operation op = startOperation(view, "Validating " + path);
        utils.jsonimport.ValidationRunner runner = new utils.jsonimport.ValidationRunner(path);
        runner.setListener(new ValidationListener(this, view, op));
        EXECUTOR.execute(runner);
        return op;
    }
}

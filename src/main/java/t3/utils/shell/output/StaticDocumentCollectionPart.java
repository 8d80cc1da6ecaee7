/*
 * Output part that holds a list of parsed documents, such as a run of consecutive objects found in
 * shell output, with a title that is either derived from the count or supplied by the caller.
 */
package t3.utils.shell.output;

import java.util.List;

import t3.utils.TextUtils;
import t3.utils.document.DocumentTree;
import t3.utils.mongo.completion.ShellOutput;

public class StaticDocumentCollectionPart extends OutputPart {
    private final List<DocumentTree> documents;

    public StaticDocumentCollectionPart(List<DocumentTree> documents, ShellCommand command, boolean mayHaveChangedConnectionStatus, ShellOutput shellOutput) {
        // The title comes from TextUtils.pluralize applied to "Document" and the list size, so
        // documents must not be null here; the list is stored by reference, not copied.
        super (TextUtils.pluralize("Document", documents.size()), command, mayHaveChangedConnectionStatus, shellOutput);
        this.documents = documents;
    }

    public StaticDocumentCollectionPart(List<DocumentTree> documents, String title, ShellCommand command, boolean mayHaveChangedConnectionStatus, ShellOutput shellOutput) {
        // Uses the caller's title as given, so this constructor never reads the list and does not
        // need its size.
        super (title, command, mayHaveChangedConnectionStatus, shellOutput);
        this.documents = documents;
    }

    public List<DocumentTree> getDocuments() {
        return documents;
    }

    @Override
    public String toString() {
        return "IntelliShellStaticDocumentCollection{" +
                           "documents=" + documents +
                           "} " + super.toString();
    }
}

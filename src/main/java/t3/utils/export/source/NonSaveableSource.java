package t3.utils.export.source;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.document.DocumentTree;
import t3.utils.resultset.DocumentSource;
import t3.utils.resultset.ListDocumentSource;

/**
 * Documents given directly (e.g. those selected in a result view). They are not saved with a task:
 * a source read back from a map has no documents and is not valid.
 */
public class NonSaveableSource extends ExportSource {

    private final String name;
    private final List<DocumentTree> documents;

    /**
     * documents may be null, which marks a source read back from a map.
     */
    public NonSaveableSource(String name, List<DocumentTree> documents) {
        this.name = name;
        this.documents = documents;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.NON_SAVEABLE;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        // False for a source read back from a map, since its documents are null.
        return documents != null;
    }

    @Override
    public DocumentSource openDocuments() {
        return new ListDocumentSource(documents);
    }

    @Override
    public Map toMap() {
        // Only the type and the name are saved, never the documents.
        Map map = new HashMap();
        map.put("type", SourceType.NON_SAVEABLE.name());
        map.put("name", name);
        return map;
    }

    public static NonSaveableSource fromMap(Map map) {
        return new NonSaveableSource((String) map.get("name"), null);
    }
}

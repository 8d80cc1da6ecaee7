/*
 * Holds the wizard's choices in public fields that every page reads and writes. At finish,
 * createUnits turns each chosen item into a source and then into a unit through the factory. It
 * applies the options that match the unit's kind and, for every format except COLLECTION, points
 * the unit at a file or folder under outputPath. With rescan, a CSV or SQL unit first reads all
 * the source's documents to collect field paths or schema samples, so the source is read once more
 * before the export.
 */
package t3.utils.export.wizard;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.FileLocation;
import t3.utils.export.OutputFormat;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportableItem;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.CollectionTarget;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.ui.wizard.model.ExportInput;
import t3.utils.export.ui.wizard.model.QuerySource;
import t3.utils.export.unit.CollectionUnit;
import t3.utils.export.unit.CsvUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.unit.JsonUnit;
import t3.utils.export.unit.MongoDumpUnit;
import t3.utils.export.unit.SqlUnit;
import t3.utils.export.wizard.config.ExportConfiguration;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.document.DocumentTree;
import t3.utils.mongo.DocumentConverter;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.MongoQueryBuilder;
import t3.utils.resultset.DocumentCursor;
import t3.utils.resultset.DocumentSource;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.source.SchemaSourceType;
import t3.utils.tasks.export.jobs.writers.CsvDocumentWriter;
import t3.tools.ToolFlag;

/**
 * What the export wizard's pages choose, shared by all pages; makes the export units at the end.
 */
public class ExportWizardState {

    /**
     * Null unless the wizard was opened for a quick export; StartPage checks it.
     */
    public ExportInput input;
    public boolean quickExport;
    public ExportFormat format = ExportFormat.JSON;
    public QuerySource sourceType = QuerySource.CONNECTION_TREE_ITEM;
    /**
     * Final so pages share one list; StartPage appends the input's items to it.
     */
    public final List<ExportItem> exportedItems = new ArrayList<>();
    public UUID connectionId;
    public String selectedCollection;
    public MongoQueryBuilder query;
    public FindQuery findQuery;
    public boolean parsed;
    /** CSV and SQL: scan all the source's documents for the fields, not only the first. */
    public boolean rescan;

    /** The folder the files go to. */
    public String outputPath = System.getProperty("user.home");
    public OutputFormat jsonFormat = OutputFormat.JSON_MONGO_SHELL;
    public boolean exportAsArray;
    public boolean commasBetweenDocuments;
    public OutputFormat bsonLayout = OutputFormat.BSON_FOLDER;
    public boolean gzip = true;
    public DocumentInsertionMode insertionMode = DocumentInsertionMode.OVERWRITE_EXISTING;
    public String targetDatabase = "";
    public String targetCollection = "";

    /** The connection of the first chosen item (or the wizard's). */
    public UUID getSourceConnectionId() {
        // An empty list, or a first item that is not an ExportableItem, falls back to the wizard's
        // own connection.
        return exportedItems.isEmpty() || !(exportedItems.get(0) instanceof ExportableItem) ? connectionId
            : ((ExportableItem) exportedItems.get(0)).getConnectionId();
    }

    /** One unit per chosen item, with the chosen format, options and target. */
    public List<ExportUnit> createUnits() throws Exception {
        List<ExportUnit> units = new ArrayList<>();
        // One collection target is shared by all units, on the first item's connection, and it is
        // built even for file formats.
        CollectionTarget target = new CollectionTarget(getSourceConnectionId(), targetDatabase, targetCollection);
        for (ExportItem item : exportedItems) {
            ExportSource source = item.toSource();
            ExportUnit unit = ExportUnitFactory.createUnit(source, new ExportConfiguration(format, target));
            if (unit instanceof JsonUnit) {
                ((JsonUnit) unit).setJsonFormat(jsonFormat);
                ((JsonUnit) unit).setExportAsArray(exportAsArray);
                ((JsonUnit) unit).setCommasBetweenDocuments(commasBetweenDocuments);
            } else if (unit instanceof MongoDumpUnit) {
                ((MongoDumpUnit) unit).setBsonLayout(bsonLayout);
                // gzip true leaves the factory's GZIP option in place; false removes it.
                if (!gzip) {
                    ((MongoDumpUnit) unit).removeOption(ToolFlag.GZIP);
                }
            } else if (unit instanceof CsvUnit && rescan) {
                ((CsvUnit) unit).getCsvOptions().fields = scanFields(source);
            } else if (unit instanceof SqlUnit && rescan) {
                ((SqlUnit) unit).getSqlOptions().mapping = new SchemaMapping(source.getSourceType() + ": "
                    + source.getName(), SchemaSourceType.sample(scanDocuments(source)));
            } else if (unit instanceof CollectionUnit) {
                ((CollectionUnit) unit).setInsertionMode(insertionMode);
            }
            // COLLECTION units keep the collection target from their configuration and get no
            // file.
            if (format != ExportFormat.COLLECTION) {
                Path folder = Paths.get(outputPath);
                // For example, with outputPath /home/u and a collection source named orders whose
                // unit extension is ".json", the target is /home/u/orders.json; a database source
                // gets the folder /home/u, unless the format is MONGODUMP.
                boolean singleFile = unit.isSingleFile() && (source.isSingleFile() || format == ExportFormat.MONGODUMP);
                unit.setTarget(new ExportTarget(new FileLocation(singleFile ? folder.resolve(source.getName()
                    + unit.getFileExtension()) : folder)));
            }
            units.add(unit);
        }
        return units;
    }

    /** All the source's documents, for the SQL mapping's columns and types. */
    static List<DocumentTree> scanDocuments(ExportSource source) throws Exception {
        List<DocumentTree> documents = new ArrayList<>();
        // try-with-resources closes the source's cursors even when reading fails.
        try (DocumentSource all = source.openDocuments()) {
            DocumentCursor cursor = all.createCursor();
            while (cursor.hasNext()) {
                // The pair's second element is the raw BSON document, which is converted to a tree
                // here.
                documents.add(DocumentConverter.fromBson((Document) cursor.next().getSecond()));
            }
        }
        return documents;
    }

    /** The field paths of all the source's documents, in order of appearance. */
    static List<String> scanFields(ExportSource source) throws Exception {
        // A LinkedHashSet drops repeats and keeps first-seen order; documents {a, b} then {b, c}
        // give a, b, c.
        Set<String> fields = new LinkedHashSet<>();
        try (DocumentSource documents = source.openDocuments()) {
            DocumentCursor cursor = documents.createCursor();
            while (cursor.hasNext()) {
                // Field paths are read from every document with an empty prefix.
                fields.addAll(CsvDocumentWriter.paths((Document) cursor.next().getSecond(), ""));
            }
        }
        return new ArrayList<>(fields);
    }
}

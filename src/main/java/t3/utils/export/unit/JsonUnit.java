/*
 * Configures a JSON file export with three settings: the JSON output flavour, whether the
 * documents are wrapped in one array, and whether commas separate them. createJob copies these
 * settings into a new JsonOptions for a JSON document writer. buildUnitDetails exposes the
 * flavour's display string for the unit's summary document, and toMap and fromMap save and restore
 * all three settings as plain values.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.OutputFormat;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.tasks.export.jobs.ExportJob;
import t3.utils.tasks.export.jobs.FileExportJob;
import t3.utils.tasks.export.jobs.writers.JsonDocumentWriter;

/**
 * Represents a configuration unit containing the specifics used in a JSON export.
 */
public class JsonUnit extends ExportUnit{
    
    //These properties are passed to the JSON writer.
    private OutputFormat jsonFormat;
    /**
     * The two flags are copied into JsonOptions by createJob and serialized as booleans by toMap.
     */
    private boolean exportAsArray, commasBetweenDocuments;

    public JsonUnit(){
        super(ExportFormat.JSON);
        // Defaults: the Mongo shell flavour, no array wrapper and no commas between documents.
        this.jsonFormat = OutputFormat.JSON_MONGO_SHELL;
        this.exportAsArray = false;
        this.commasBetweenDocuments = false;
    }

    public JsonUnit(ExportSource source,
                    ExportTarget target,
                    OutputFormat jsonFormat,
                    boolean exportAsArray,
                    boolean commasBetweenDocuments){
        super(source, target, ExportFormat.JSON);
        this.jsonFormat = jsonFormat;
        this.exportAsArray = exportAsArray;
        this.commasBetweenDocuments = commasBetweenDocuments;

    }

    public OutputFormat getJsonFormat() {
        return jsonFormat;
    }

    public void setJsonFormat(OutputFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }

    public boolean isExportAsArray() {
        return exportAsArray;
    }

    public void setExportAsArray(boolean exportAsArray) {
        this.exportAsArray = exportAsArray;
    }

    public boolean isCommasBetweenDocuments() {
        return commasBetweenDocuments;
    }

    public void setCommasBetweenDocuments(boolean commasBetweenDocuments) {
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    /**
     * Creates a job described by this export unit.
     * @param target the export target information.
     */
    @Override
    public ExportJob createJob(ExportTarget target){
        // A new options object is built on each call, and the enum and booleans are copied by
        // value, so later setter calls on this unit do not change jobs already created.
        JsonOptions options = new JsonOptions(jsonFormat);
        options.exportAsArray = this.exportAsArray;
        options.commasBetweenDocuments = this.commasBetweenDocuments;
        // As in the other file units, the output comes from the target argument, which must carry
        // a file target.
        return new FileExportJob(new JsonDocumentWriter(options), target.getFileTarget().getOutput());
    }

    @Override
    public String getFileExtension() {
        return ".json";
    }

    @Override
    public Document buildUnitDetails() {
        Document doc = new Document();
        doc.append("jsonFormat", jsonFormat.userFriendlyString);
        return doc;
    }

    @Override
    public Map toMap(){
        Map map = super.toMap();
        // The enum name is saved here, unlike the display string in buildUnitDetails, because
        // fromMap restores the value with valueOf.
        map.put("jsonFormat", jsonFormat.name());
        map.put("exportAsArray", exportAsArray);
        map.put("commasBetweenDocuments", commasBetweenDocuments);
        return map;
    }
    
    public static JsonUnit fromMap(ExportSource source, ExportTarget target, Map map){
        OutputFormat jsonFormat = OutputFormat.valueOf((String) map.get("jsonFormat"));
        // Casting the map value to boolean unboxes it, so a missing key throws
        // NullPointerException and a non-Boolean value throws ClassCastException.
        boolean exportAsArray = (boolean) map.get("exportAsArray");
        boolean commasBetween = (boolean) map.get("commasBetweenDocuments");
        return new JsonUnit(source, target, jsonFormat, exportAsArray, commasBetween);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        JsonUnit jsonUnit = (JsonUnit) o;
        return exportAsArray == jsonUnit.exportAsArray &&
                commasBetweenDocuments == jsonUnit.commasBetweenDocuments &&
                jsonFormat == jsonUnit.jsonFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), jsonFormat, exportAsArray, commasBetweenDocuments);
    }
}

package t3.utils.export.unit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.source.ExportSource;
import t3.utils.export.source.MongoSource;
import t3.utils.export.source.NonSaveableSource;
import t3.utils.export.source.SourceType;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.tasks.export.jobs.ExportJob;

/**
 * An export unit serves as a configuration of an export operation. 
 */
public abstract class ExportUnit {

    /**
     * The data to export.
     */
    private ExportSource source;

    /**
     * Where to store the export results.
     */
    private ExportTarget target;

    /**
     * The export format.
     */
    protected ExportFormat format;

    public ExportUnit(ExportFormat format){
        this.format = format;
    }

    protected ExportUnit(ExportSource source,
                      ExportTarget target,
                      ExportFormat format){
        this.source = source;
        this.target = target;
        this.format = format;
    }

    public ExportSource getSource() {
        return source;
    }

    public ExportTarget getTarget() {
        return target;
    }

    public void setSource(ExportSource source) {
        this.source = source;
    }

    public void setTarget(ExportTarget target) {
        this.target = target;
    }

    public ExportFormat getFormat() {
        return format;
    }

    /**
     * Creates a job for the export task.
     * @param target where to store the export results.
     */
    public abstract ExportJob createJob(ExportTarget target) throws Exception ;

    /**
     * Returns the file extension, including the period, of the thing 
     * this unit creates.
     */
    public abstract String getFileExtension();
    
    /**
     * True if this export unit produces a single result, false if it
     * produces multiple output files or purely inserts data.
     */
    public boolean isSingleFile(){
        // Subclasses may override this; MongoDumpUnit decides from its layout.
        return source.isSingleFile();
    }

    public Document toDocument(){
        Document doc = new Document();
        doc.append("sourceType", source.getSourceType());
        doc.append("target", target.getDescription());
        doc.append("exportFormat", format.getDescriptionTitle());
        // A null entry is appended when a unit has no specific details.
        doc.append("unitSpecificDetails", buildUnitDetails());
        return doc;
    }

    /**
     * Returns the format-specific details of this ExportUnit as a
     * Mongo Document, or null if there are none.
     */
    protected abstract Document buildUnitDetails();

    public Map toMap(){
        Map map = new HashMap();
        map.put("source", source.toMap());
        // Target and format are optional on write, but deserialize requires both, so a map saved
        // without them cannot be read back.
        if(target != null)
            map.put("target", target.toMap());
        if(format != null)
            map.put("format", format.name());
        return map;
    }

    /**
     * Attempts to deserialize the provided map into an exportunit object.
     */
    public static ExportUnit deserialize(Map map){
        Map source = (Map) map.get("source");
        SourceType type = SourceType.valueOf((String) source.get("type"));
        
        ExportSource src;
        // Non-saveable sources are rebuilt separately; every other type goes through MongoSource.
        if(type.equals(SourceType.NON_SAVEABLE))
            src = NonSaveableSource.fromMap(source);
        else
            src = MongoSource.fromMap(type, source);
        
        ExportTarget target = ExportTarget.fromMap((Map) map.get("target"));
        ExportFormat format = ExportFormat.valueOf((String) map.get("format"));
        // Every ExportFormat constant handled here must also be handled in ExportUnitFactory.
        switch(format){
            case SQL: return SqlUnit.fromMap(src, target, map);
            case CSV: return CsvUnit.fromMap(src, target, map);
            case MONGODUMP: return MongoDumpUnit.fromMap(src, target, map);
            case COLLECTION: return CollectionUnit.fromMap(src, target, map);
            case JSON: return JsonUnit.fromMap(src, target, map);
        }
        // Reached only for a format with no case above; a null format throws earlier inside
        // valueOf.
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ExportUnit that = (ExportUnit) o;
        return Objects.equals(source, that.source) &&
                Objects.equals(target, that.target) &&
                format == that.format;
    }

    @Override
    public int hashCode() { return Objects.hash(source, target, format); }

    /**
     * Throws if no source has been set.
     */
    public boolean isSourceValid(){ return source.isValid(); }
}

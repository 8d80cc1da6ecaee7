/*
 * Configures a CSV file export. The CsvOptions it holds are handed to a CSV document writer inside
 * a file export job, and they are saved and restored as a nested map.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.tasks.export.jobs.ExportJob;
import t3.utils.tasks.export.jobs.FileExportJob;
import t3.utils.tasks.export.jobs.writers.CsvDocumentWriter;

/**
 * Contains configuration information used to create a CSV file.
 */
public class CsvUnit extends ExportUnit{
    
    private CsvOptions csvOptions;
    
    public CsvUnit(){
        super(ExportFormat.CSV);
        // The defaults come from the no-argument CsvOptions constructor; source and target stay
        // unset until the caller provides them.
        csvOptions = new CsvOptions();
    }
    
    public CsvUnit(ExportSource source, ExportTarget target, CsvOptions csvOptions){
        super(source, target, ExportFormat.CSV);
        this.csvOptions = csvOptions;
    }
    
    @Override
    public ExportJob createJob(ExportTarget target){
        // The output is taken from the target argument's file target, so the argument must
        // describe a file, not a collection.
        return new FileExportJob(new CsvDocumentWriter(csvOptions), target.getFileTarget().getOutput());
    }
    @Override
    public String getFileExtension() {
        return ".csv";
    }
    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    public void setCsvOptions(CsvOptions csvOptions) {
        this.csvOptions = csvOptions;
    }

    @Override
    protected Document buildUnitDetails() {
        return null;
    }

    @Override
    public Map toMap(){
        Map map = super.toMap();
        // The options are nested under one key so that fromMap can pass the whole submap to
        // CsvOptions.fromMap; a null csvOptions throws NullPointerException here.
        map.put("csvOptions", csvOptions.toMap());
        return map;
    }
    
    public static CsvUnit fromMap(ExportSource source, ExportTarget target, Map map){
        Map csvOptionsMap = (Map) map.get("csvOptions");
        return new CsvUnit(source, target, CsvOptions.fromMap(csvOptionsMap));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        CsvUnit csvUnit = (CsvUnit) o;
        // Objects.equals also handles a null options object on either side.
        return Objects.equals(csvOptions, csvUnit.csvOptions);
    }

    @Override
    public int hashCode() {
       return Objects.hash(super.hashCode(), csvOptions);
    }
}

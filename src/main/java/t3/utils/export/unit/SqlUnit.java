/*
 * Configures an SQL file export. Its SqlOptions are handed to an SQL document writer along with a
 * table name built from the source, and they are saved and restored as a nested map.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.tasks.export.jobs.ExportJob;
import t3.utils.tasks.export.jobs.FileExportJob;
import t3.utils.tasks.export.jobs.writers.SqlDocumentWriter;

public class SqlUnit extends ExportUnit{
    
    private SqlOptions sqlOptions;
    
    public SqlUnit(){
        super(ExportFormat.SQL);
        // These are default options; ExportUnitFactory then replaces their dialect with the
        // source's dialect.
        this.sqlOptions = new SqlOptions();
    }
    
    public SqlUnit(ExportSource source, ExportTarget target, SqlOptions sqlOptions){
        super(source, target, ExportFormat.SQL);
        this.sqlOptions = sqlOptions;
    }
    
    public SqlOptions getSqlOptions() {
        return sqlOptions;
    }

    public void setSqlOptions(SqlOptions sqlOptions) {
        this.sqlOptions = sqlOptions;
    }

    @Override
    public ExportJob createJob(ExportTarget target) {
        // The table name joins the source type and the source name; for example, a type that
        // prints as T and a name n give "T: n".
        String tableName = getSource().getSourceType() + ": " + getSource().getName();
        return new FileExportJob(new SqlDocumentWriter(tableName, sqlOptions), target.getFileTarget().getOutput());
    }

    @Override
    public String getFileExtension() {
        return ".sql";
    }

    @Override
    protected Document buildUnitDetails() {
        return null;
    }
    
    @Override
    public Map toMap(){
        Map map = super.toMap();
        // The options are nested so that fromMap can pass the submap straight to
        // SqlOptions.fromMap; a null sqlOptions throws NullPointerException here.
        map.put("sqlOptions", sqlOptions.toMap());
        return map;
    }
    
    public static SqlUnit fromMap(ExportSource source, ExportTarget target, Map map){
        Map sqlOptionsMap = (Map) map.get("sqlOptions");
        SqlOptions sqlSettings = SqlOptions.fromMap(sqlOptionsMap);
        return new SqlUnit(source, target, sqlSettings);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        SqlUnit sqlUnit = (SqlUnit) o;
        // Objects.equals also handles a null options object on either side.
        return Objects.equals(sqlOptions, sqlUnit.sqlOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), sqlOptions);
    }
}

/*
 * Configures an export that inserts documents into a database collection instead of writing a
 * file. It adds a document insertion mode to the source, target and format that ExportUnit holds.
 * The mode defaults to overwriting existing documents, is passed to the insert job that createJob
 * builds, and is saved and restored by its enum name through toMap and fromMap.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.connman.ConnectionHandle;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.tasks.export.jobs.CollectionInsertJob;
import t3.utils.tasks.export.jobs.ExportJob;

/**
 *
 * Represents an export operation that inserts data into a collection (as opposed to creating
 * a file).
 */
public class CollectionUnit extends ExportUnit{

    private DocumentInsertionMode insertionMode;
    
    public CollectionUnit(){
        super(ExportFormat.COLLECTION);
        // The no-argument constructor leaves source and target unset; callers such as
        // ExportUnitFactory supply them afterwards.
        insertionMode = DocumentInsertionMode.OVERWRITE_EXISTING;
    }
    
    public CollectionUnit(ExportSource source, ExportTarget target, DocumentInsertionMode insertionMode){
        super(source, target, ExportFormat.COLLECTION);
        this.insertionMode = insertionMode;
    }

    public DocumentInsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(DocumentInsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    @Override
    public ExportJob createJob(ExportTarget target){
        // Connection settings are read from this unit's stored target, while the database and
        // collection names come from the target argument, so getTarget() must return a collection
        // target before this runs or the call throws NullPointerException.
        ConnectionHandle connection = new ConnectionHandle(ConnectionManager.getInstance(), getTarget().getCollectionTarget().getConnectionSettings());
        return new CollectionInsertJob(connection, target.getCollectionTarget().getDatabaseName(), target.getCollectionTarget().getCollectionName(), insertionMode);
    }

    /**
     * Returns null, as not applicable to collection operations.
     */
    @Override
    public String getFileExtension() {
        return null;
    }

    /**
     * Collection exports have no unit-specific details; the target
     * describes where the content is going.
     */
    @Override
    protected Document buildUnitDetails() {
        return null; 
    }

    @Override
    public Map toMap(){
        Map map = super.toMap();
        // The mode is stored by enum name so that fromMap can restore it with valueOf; a null mode
        // throws NullPointerException here.
        map.put("documentInsertionMode", insertionMode.name());
        return map;
    }
    
    public static CollectionUnit fromMap(ExportSource source, ExportTarget target, Map map){
        // valueOf throws IllegalArgumentException for an unknown name, and NullPointerException
        // when the documentInsertionMode key is missing.
        return new CollectionUnit(source, target, DocumentInsertionMode.valueOf((String) map.get("documentInsertionMode")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        CollectionUnit that = (CollectionUnit) o;
        // Enum constants are singletons, so an identity comparison is enough.
        return insertionMode == that.insertionMode;
    }

    @Override
    public int hashCode() {
        // The base hash is folded in so that units that are equal under equals also hash alike.
        return Objects.hash(super.hashCode(), insertionMode);
    }
}

/*
 * Holds exactly one of a file location or a collection target, set by the constructor used.
 * getDescription and toMap branch on whether the file location is null. fromMap picks the kind by
 * the presence of a "path" key, so the two maps round-trip.
 */
package t3.utils.export.target;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import t3.utils.export.FileLocation;

/**
 * Where an export unit puts its result: a file (or dump folder), or a collection.
 */
public class ExportTarget {

    private final FileLocation fileTarget;
    private final CollectionTarget collectionTarget;

    public ExportTarget(FileLocation fileTarget) {
        this.fileTarget = fileTarget;
        // Set to null explicitly, because every method treats a null file target as meaning a
        // collection target.
        this.collectionTarget = null;
    }

    public ExportTarget(CollectionTarget collectionTarget) {
        this.fileTarget = null;
        this.collectionTarget = collectionTarget;
    }

    public FileLocation getFileTarget() {
        return fileTarget;
    }

    public CollectionTarget getCollectionTarget() {
        return collectionTarget;
    }

    /** The file path, or database.collection of the target collection. */
    public String getDescription() {
        // Relies on one of the two being non-null; a target built from a null file location falls
        // to the collection branch.
        return fileTarget != null ? fileTarget.getPath().toString()
            : collectionTarget.getDatabaseName() + "." + collectionTarget.getCollectionName();
    }

    public Map toMap() {
        Map map = new HashMap();
        if (fileTarget != null) {
            map.put("path", fileTarget.getPath().toString());
        } else {
            map.put("connectionId", String.valueOf(collectionTarget.getConnectionId()));
            map.put("database", collectionTarget.getDatabaseName());
            map.put("collection", collectionTarget.getCollectionName());
        }
        return map;
    }

    public static ExportTarget fromMap(Map map) {
        // The "path" key alone decides the kind; any map without it is read as a collection
        // target.
        if (map.containsKey("path")) {
            return new ExportTarget(FileLocation.of((String) map.get("path")));
        }
        return new ExportTarget(new CollectionTarget(UUID.fromString((String) map.get("connectionId")),
            (String) map.get("database"), (String) map.get("collection")));
    }

    @Override
    public boolean equals(Object o) {
        // Both fields are compared with Objects.equals, so two file targets with equal locations
        // are equal.
        return o instanceof ExportTarget && Objects.equals(((ExportTarget) o).fileTarget, fileTarget)
            && Objects.equals(((ExportTarget) o).collectionTarget, collectionTarget);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileTarget, collectionTarget);
    }
}

package t3.utils.sqlexport.mongomappings;

/** A field mapping whose values can serve as key values (single values in one column). */
public interface KeyCompatibleMapping {
}

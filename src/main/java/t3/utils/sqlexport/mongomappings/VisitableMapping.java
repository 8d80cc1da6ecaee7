package t3.utils.sqlexport.mongomappings;

/**
 * A mapping node a MappingVisitor can visit.
 */
public interface VisitableMapping {

    void accept(MappingVisitor visitor);
}

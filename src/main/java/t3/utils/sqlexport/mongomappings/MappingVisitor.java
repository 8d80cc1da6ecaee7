/*
 * Callback that receives a visitable mapping during a traversal.
 */
package t3.utils.sqlexport.mongomappings;

public interface MappingVisitor
{
	void visit(VisitableMapping visitedMapping);

}

/*
 * How object fields join their parent: embedded, or linked on the child or the parent.
 */
package t3.utils.sqlexport.mongomappings;

public enum RelationMode 
{
	EMBED_OBJECTS,
	LINK_OBJECTS_ON_CHILD,
	LINK_OBJECTS_ON_PARENT
}

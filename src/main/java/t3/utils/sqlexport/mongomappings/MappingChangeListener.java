/*
 * Callback that receives the changed field, or null, along with the schema's current warnings.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;

public interface MappingChangeListener
{
	void mappingChanged(FieldMapping changedField, List<String> warnings);

}

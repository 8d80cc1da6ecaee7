/*
 * Holds the saved state of a value-range input: the Mongo type id, the "from" value and the "to"
 * value under input.* keys. It rebuilds an initialized ValueRangeEditor from a StateContext.
 */
package t3.dataman.mongodb.valuerange;

import java.util.Map;

import t3.utils.document.FieldType;
import t3.utils.state.StateContext;
import t3.utils.state.StateData;
import t3.utils.state.StatefulComponent;

public class ValueRangeData extends StateData
{
	public ValueRangeData() {
		super();
	}

	public ValueRangeData(Map<String, Object> map) {
		super(map);
	}

	@Override
	public int getFormatVersion() {
		return 2; 
	}
	
	@Override
	public String getType() {
		return "ValueRangeInput";
	}

	public ValueRangeEditor createEditor(StateContext context) {
		return new ValueRangeEditor(this, context);
	}

	final FieldType getInputType() {
		// Casts the stored Mongo type id to Integer and maps it back to a FieldType.
		return FieldType.fromMongoTypeId((Integer)get("input.type"));
	}

	final Object getFromValue() {
		return get("input.from");
	}

	final Object getToValue() {
		return get("input.to");
	}
	
	@Override
	public StatefulComponent createComponent(StateContext context) {
		// Goes through createEditor, whose constructor runs initialize and restores the saved
		// values.
		return createEditor(context);
	}
	
}

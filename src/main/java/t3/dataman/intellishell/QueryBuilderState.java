/*
 * Saved form of a QueryBuilder, at version 1 and with type "IntelliShellQueryBuilder".
 * createComponent rebuilds the panel through the restoring QueryBuilder constructor, using the
 * given parameters.
 */
package t3.dataman.intellishell;

import java.util.Map;

import t3.utils.state.ComponentState;
import t3.utils.state.Restorable;
import t3.utils.state.StateParameters;

public class QueryBuilderState extends ComponentState {

	public QueryBuilderState() {
		super();
	}

	public QueryBuilderState(Map sourceMap) {
		super(sourceMap);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "IntelliShellQueryBuilder";
	}

	public QueryBuilder create(StateParameters params) {
		return new QueryBuilder(this, params);
	}

	@Override
	public Restorable createComponent(StateParameters params) {
		return create(params);
	}
}

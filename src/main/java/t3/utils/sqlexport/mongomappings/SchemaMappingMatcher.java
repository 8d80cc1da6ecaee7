/*
 * Schema matcher that returns the default result for every field pair; it keeps the current schema
 * and passes the previous one to the base class.
 */
package t3.utils.sqlexport.mongomappings;

class SchemaMappingMatcher extends MappingMatcher
{
	final SchemaMapping schemaMapping;
	
	SchemaMappingMatcher(SchemaMapping currentMapping, SchemaMapping prevMapping)
	{
		super(prevMapping);
		schemaMapping = currentMapping;
	}

	@Override
	protected MatchResult match(FieldMapping currentMapping, FieldMapping prevMapping)
	{
		return MappingMatcher.DEFAULT_RESULT;
	}
}

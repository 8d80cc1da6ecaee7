/*
 * Generates integer primary keys for a relationship that has its own table. Building the schema
 * adds an INT32 key column, named after the requested name, and makes it the table's primary key.
 * Each extraction then issues the next number for that table, tracked in the record session. When
 * the parent relationship has no table of its own, no column is made and no value is produced.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import t3.sqlnosql.tosql.SqlType;
import t3.sqlnosql.tosql.SqlValue;
import t3.utils.document.FieldNode;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlColumnValue;
import t3.utils.sqlexport.sql.SqlRowValues;
import t3.utils.sqlexport.sql.SqlTable;

public class AutomaticKeyMapping extends PrimaryKeyMapping
{
	/**
	 * Type tag written by toMap and matched by PrimaryKeyMapping.createKey to rebuild this class.
	 */
	public static final String AUTOMATIC_TYPE = "AUTOMATIC";
	
	/**
	 * Set only by buildSqlSchema on a bound parent with its own table; extractValue reads it, so
	 * the schema must be built before rows are extracted.
	 */
	private SqlColumn keyColumnSpec;
	public AutomaticKeyMapping()
	{
		super();
	}
	
	public AutomaticKeyMapping(AutomaticKeyMapping copy)
	{
		super(copy);
	}
	
	public AutomaticKeyMapping copyAutomatic()
	{
		return new AutomaticKeyMapping(this);
	}
	
	@Override
	public SqlColumn getKeyColumnSpec() 
	{
		return keyColumnSpec;
	}
    
	/**
	 * Automatic keys are generated rather than read from source fields, so there is nothing to
	 * collect.
	 */
	@Override
    protected void collectKeyColumns(List<String> warnings)
    {
      
    }
    
    @Override
	public void buildSqlSchema(List<String> warnings) 
	{
		if (isBound())
		{
			RelationshipMapping parentJoin = (RelationshipMapping)getParent();
			SqlTable table = parentJoin.getSqlTable();
			
			if (parentJoin.hasOwnTable())
			{
				this.keyColumnSpec = table.createColumn(this.getRequestedName(), SqlType.INT32);
				table.setPrimaryKeyColumn(this.keyColumnSpec);
			}
		}
	}
    @Override
	protected SqlRowValues extractValue(SqlRecordSession sqlRecordSession, FieldNode actualKeyValue)
	{
		SqlRowValues sqlInsertOrWhere = SqlRowValues.empty();
		
		RelationshipMapping parentJoin = (RelationshipMapping)getParent();
		
		if (parentJoin.hasOwnTable())
		{
			SqlTable table = this.keyColumnSpec.getTable();
			SqlColumnValue columnSpec = null;
			// The session keeps the last value issued per table, so numbering carries on across
			// records. For example, if the last key was 7, this row gets 8. With no previous
			// value, the column's first value is used.
			SqlColumnValue lastValue = sqlRecordSession.getLastValue(table);
			if (lastValue == null)
			{
				columnSpec = SqlColumnValue.first(this.keyColumnSpec);
			}
			else
			{
				// next key is the last generated value of this table plus one
				Number lastKeyValueAsNumber = (Number)lastValue.getSqlValue().getValue();
				int nextKeyValue = lastKeyValueAsNumber.intValue() + 1;
				columnSpec = SqlColumnValue.of(new SqlValue(this.keyColumnSpec.getSqlType(), nextKeyValue), this.keyColumnSpec);
			}
			// Recording the value before returning lets the next row of the same table continue
			// the count.
			sqlRecordSession.setLastValue(table, columnSpec);
			sqlInsertOrWhere = SqlRowValues.of(columnSpec);
		}
		
		return sqlInsertOrWhere;
	}
    
    @Override
	protected Map toMap() 
	{
		Map map = super.toMap();
		
		map.put("type", AUTOMATIC_TYPE);
		
		return map;
	}
	
	public static AutomaticKeyMapping createAutomatic(RelationshipMapping ref, Map data) 
	{
		AutomaticKeyMapping keyMapping = new AutomaticKeyMapping();
		keyMapping.readMap(data);
		keyMapping.setParent(ref);
		return keyMapping;
	}

	@Override
	public PrimaryKeyMapping copyKey()
	{
		return this.copyAutomatic();
	}

	@Override
	public MappingNode copyNode()
	{
		return this.copyAutomatic();
	}
}

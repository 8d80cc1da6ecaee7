/*
 * Base class for the key of a relationship's table, held by a RelationshipMapping parent. It keeps
 * the requested column name, which defaults to ID. It counts as bound only while its relationship
 * is bound and still holds it as primary key, and only then runs the subclass extraction. Name
 * changes are reported when the parent is an ObjectRelationship, and createKey rebuilds the
 * AUTOMATIC or REFERENCE subclass from a saved map.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.document.FieldNode;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRowValues;

public abstract class PrimaryKeyMapping extends AbstractMapping
{
	/**
	 * Column name used until another is requested or read from a map.
	 */
	public final String DEFAULT_NAME = "ID";
	
	private String requestedName;
	public PrimaryKeyMapping()
	{
		this.requestedName = DEFAULT_NAME;
	}
	public PrimaryKeyMapping(PrimaryKeyMapping copy)
	{
		super(copy);
		this.requestedName = copy.requestedName;
	}
	
	public abstract PrimaryKeyMapping copyKey();
	
	@Override
	public boolean isBound()
	{
		RelationshipMapping relationship = (RelationshipMapping) getParent();
		// The identity check means a key that has been replaced on its relationship stops
		// extracting, even if it still points to that parent.
		return relationship != null && relationship.isBound() && relationship.getPrimaryKey() == this;
	}
	
	@Override
	public FieldMapping getRootMapping()
	{
		// A key with no relationship has no root and returns null.
		RelationshipMapping relationship = (RelationshipMapping) getParent();
		if (relationship == null)
		{
			return null;
		}
		else
		{
			return relationship.getRootMapping();
		}
	}
	
	@Override
	protected void initDefaults() 
	{
		
	}
	
	public String getRequestedName() 
	{
		return requestedName;
	}
	
	public void setRequestedName(String requestedName) 
	{
		this.setRequestedNameValue(requestedName);
		notifyChanged();
	}
	
	protected void setRequestedNameValue(String requestedName)
	{
		this.requestedName = requestedName;
	}
	
	protected void notifyChanged()
	{
		RelationshipMapping parent = (RelationshipMapping) getParent();
		// Only ObjectRelationship parents hear about changes; other parents, and a missing parent,
		// are not told.
		if (parent instanceof ObjectRelationship)
		{
			((ObjectRelationship)parent).notifyChanged();
		}
	}

	public abstract SqlColumn getKeyColumnSpec();

	@Override
	public final SqlRowValues extract(SqlRecordSession sqlRecordSession, FieldNode actualKeyValue)
	{
		SqlRowValues sqlInsertOrWhere = SqlRowValues.empty();
		
		if (isBound())
		{
			sqlInsertOrWhere = extractValue(sqlRecordSession, actualKeyValue);
		}
		
		return sqlInsertOrWhere;
	}
	
	protected abstract void collectKeyColumns(List<String> warnings);
	
	@Override
	protected abstract SqlRowValues extractValue(SqlRecordSession sqlRecordSession, FieldNode actualKeyValue);
	
	@Override
	protected Map toMap() 
	{
		Map<String, Object> map = new HashMap<>();
		map.put("requestedPrimaryKeyName", requestedName);
		return map;
	}
	
	@Override
	protected void readMap(Map data) 
	{
		// A map without this entry sets the name to null, not to the default.
		requestedName = (String) data.get("requestedPrimaryKeyName");
	}
	
	public static PrimaryKeyMapping createKey(RelationshipMapping ref, Map data) 
	{
		PrimaryKeyMapping key = null;
		
		// A missing or unknown type returns null.
		String primaryKeyType = (String)data.get("type");
		if (AutomaticKeyMapping.AUTOMATIC_TYPE.equals(primaryKeyType))
		{
			key = AutomaticKeyMapping.createAutomatic(ref, data);
		}
		else if ("REFERENCE".equals(primaryKeyType))
		{
			key = ReferenceKeyMapping.createReference(ref, data);
		}
		
		return key;
	}
	
	@Override
	public MappingNode copyNode() 
	{
		return this.copyKey();
	}
}

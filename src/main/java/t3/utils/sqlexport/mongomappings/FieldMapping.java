/*
 * Base class for mappings that carry one source field into SQL. Each field sits under a composite
 * schema and may own a relationship that decides its table. A schema build runs the relationship
 * first, then the subclass columns, then the relationship's finishing step. Extraction and
 * emission happen only for bound, non-ignored fields, and the subclass work is wrapped in session
 * enter/leave calls. While the field is bound, setters report changes upward, and toMap, readMap
 * and fromMap turn mappings into maps and back.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import t3.sqlnosql.tosql.NullSqlValue;
import t3.sqlnosql.tosql.SqlType;
import t3.sqlnosql.tosql.SqlValue;
import t3.sqlnosql.tosql.SqlValueConverter;
import t3.utils.document.FieldNode;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.source.ArraySourceType;
import t3.utils.sqlexport.source.ObjectSourceType;
import t3.utils.sqlexport.source.PrimitiveSourceType;
import t3.utils.sqlexport.source.SourceField;
import t3.utils.sqlexport.source.SourceType;
import t3.utils.sqlexport.sql.SqlDatabase;
import t3.utils.sqlexport.sql.SqlRowValues;
import t3.utils.sqlexport.sql.SqlTable;

public abstract class FieldMapping extends AbstractMapping
{
	/**
	 * Source field mapped here; copies share the same reference rather than copying it.
	 */
	private SourceField column;
	/**
	 * Optional relationship giving this field its SQL table; this field is its parent, and a copy
	 * gets its own copy re-parented to the new field.
	 */
	private RelationshipMapping relationship;
	private boolean ignored;
	/**
	 * When true, type mismatches and failed conversions are logged as warnings; new fields start
	 * with it on.
	 */
	private boolean warnOnTypeMismatch;
	
	public FieldMapping(SourceField column)
	{
		this.column = column;
		warnOnTypeMismatch = true;
	}
	
	public FieldMapping(FieldMapping copy)
	{
		super(copy);
		this.column = copy.column;
		this.ignored = copy.ignored;
		this.warnOnTypeMismatch = copy.warnOnTypeMismatch;
		if (copy.relationship != null)
		{
			this.relationship = copy.relationship.copyRelationship();
			this.relationship.setParent(this);
		}
	}
	
	public abstract FieldMapping copy();
	
	@Override
	public boolean isBound()
	{
		CompositeMapping parent = getSchema();
		// A field counts as bound only while its schema is bound and still lists it as a child, so
		// a detached field is skipped by build, extract and emit.
		return parent != null && parent.isBound() && parent.containsChild(this);
	}
	
	
	@Override
	protected final void initDefaults() 
	{
		// Passing null asks subclasses for their default state and relationship; SchemaMapping,
		// for example, then sets a root relationship.
		copyStateFrom(null);
		copyRelationFrom(null);
	}
	
	@Override
	public FieldMapping getRootMapping()
	{
		CompositeMapping parent = getSchema();
		if (parent != null)
		{
			// The root is found by walking up through schemas; a field with no schema is its own
			// root.
			return parent.getRootMapping();
		}
		else
		{
			return this;
		}
	}
	
	
	public final void copyFrom(FieldMapping copySource)
	{
		// Copies only from a source of this runtime class or a subclass of it; any other source,
		// including null, is ignored and sends no change notice.
		if (getClass().isInstance(copySource))
		{
			
			FieldMapping actualCopySource = getClass().cast(copySource);
			warnOnTypeMismatch = actualCopySource.warnOnTypeMismatch;
			copyStateFrom(actualCopySource);
			copyRelationFrom(actualCopySource);
			
			notifyChanged();
		}
	}
	
	public boolean isIgnored() 
	{
		return ignored;
	}
	
	public void setIgnored(boolean ignored) 
	{
		// setIgnoredValue changes the flag without a notice; this public setter adds one.
		setIgnoredValue(ignored);
		notifyChanged();
	}
	
	protected void setIgnoredValue(boolean ignored)
	{
		this.ignored = ignored;
	}
	
	public boolean isWarnOnTypeMismatch() 
	{
		return warnOnTypeMismatch;
	}
	
	public void setWarnOnTypeMismatch(boolean warnOnTypeMismatch) 
	{
		this.warnOnTypeMismatch = warnOnTypeMismatch;
		notifyChanged();
	}
	
	protected abstract void copyStateFrom(FieldMapping copySource);
	protected abstract void copyRelationFrom(FieldMapping copySource);
	protected void notifyChanged()
	{
		propagateChange(this);
	}
	/**
	 * A change climbs the schema chain only while this field is bound; SchemaMapping overrides
	 * this to end the chain by notifying its listeners.
	 */
	protected void propagateChange(FieldMapping changedChild)
	{
		CompositeMapping parent = getSchema();
		if (this.isBound())
		{
			parent.propagateChange(changedChild);
		}
	}
	
	public CompositeMapping getSchema()
	{
		return (CompositeMapping)super.getParent();
	}
	
	public SourceField getColumn()
	{
		return column;
	}

	public String getQualifiedName(String separator)
	{
		return buildQualifiedName(separator, null);
	}
	public String buildQualifiedName(String separator, FieldMapping relativeToAncestor)
	{
		// Prefixes each ancestor's name up to but not including relativeToAncestor. For example,
		// with "." as separator and city under address under root, the result is
		// root.address.city, or address.city relative to root.
		String qualifiedName = this.getColumn().getName();
		
		CompositeMapping parent = this.getSchema();
		if (parent != null && parent != relativeToAncestor)
		{
			qualifiedName = parent.buildQualifiedName(separator, relativeToAncestor) + separator + qualifiedName;
		}
		
		return qualifiedName;
	}
	
	public SqlDatabase getDatabase()
	{
		SqlDatabase database = null;
		
		CompositeMapping parent = this.getSchema();
		if (parent != null)
		{
			database = parent.getDatabase();
		}
		
		return database;
	}

	public RelationshipMapping getRelationship() 
	{
		return relationship;
	}
	
	public String getTableName()
	{
		String tableName = null;
		SqlTable sqlTable = this.getSqlTable();
		if (sqlTable != null)
		{
			tableName = sqlTable.getName();
		}
		return tableName;
	}
	public SqlTable getSqlTable()
	{
		SqlTable sqlTable = null;
		// A field without a relationship has no table, so both table and table name come back
		// null.
		if (this.relationship != null)
		{
			sqlTable = relationship.getSqlTable();
		}
		return sqlTable;
	}
	
	@Override
	public void buildSqlSchema(List<String> warnings) 
	{
		if (!isIgnored() && isBound())
		{
			// The relationship's build runs before the subclass columns and its finishSqlSchema
			// runs after them, so the columns are added between those two steps.
			this.collectRelationshipRows(warnings);
			this.collectColumns(warnings);
			this.collectRelationshipTail(warnings);
		}
	}
	
	protected void setRelationship(RelationshipMapping relationship) 
	{
		// Detaches a replaced relationship so it no longer points to this field, then adopts the
		// new one as its parent.
		if (this.relationship != null && this.relationship != relationship)
		{
			this.relationship.setParent(null);
		}
		
		this.relationship = relationship;
		
		if (this.relationship != null)
		{
			this.relationship.setParent(this);
		}
	}
	
	protected void collectRelationshipRows(List<String> warnings)
	{
		if (this.relationship != null)
		{
			this.relationship.buildSqlSchema(warnings);
		}
	}
	
	protected void collectRelationshipTail(List<String> warnings)
	{
		if (this.relationship != null)
		{
			this.relationship.finishSqlSchema(warnings);
		}
	}
	protected abstract void collectColumns(List<String> warnings);
	
	public final void emit(SqlRecordSession sqlRecordSession) 
	{
		if (!this.isIgnored() && this.isBound())
		{
			// enter and leave bracket the subclass work so the session knows the current field;
			// emit passes no value.
			sqlRecordSession.enter(this, null);
			this.emitInner(sqlRecordSession);
			sqlRecordSession.leave();
		}
	}
	protected void emitInner(SqlRecordSession sqlRecordSession) 
	{
		
	}

	
	@Override
	public final SqlRowValues extract(SqlRecordSession sqlRecordSession, FieldNode mongoValue)
	{
		SqlRowValues sqlInsertOrWhere = SqlRowValues.empty();
		
		// Ignored or unbound fields add nothing and return the empty row values.
		if (!this.isIgnored() && this.isBound())
		{			
			sqlRecordSession.enter(this, mongoValue);
			sqlInsertOrWhere = this.extractValue(sqlRecordSession, mongoValue);
			sqlRecordSession.leave();
		}
		
		return sqlInsertOrWhere;
	}
	
	protected SqlRowValues extractRelationship(SqlRecordSession sqlRecordSession, FieldNode mongoValue)
	{
		// Delegates straight to the relationship, which must be set.
		return this.relationship.extract(sqlRecordSession, mongoValue);
	}
	
	/**
	 * Null, undefined and missing values always fit. Otherwise, ANY fits anything, equal field
	 * types fit, and an OBJECT column also accepts a DOCUMENT value. For example, an INT32 column
	 * given a STRING value is incompatible.
	 */
	protected boolean isTypeCompatible(FieldNode mongoValue)
	{
		boolean compatible;
		
		if (isNullValue(mongoValue))
		{
			compatible = true;
		}
		else
		{
			FieldType mongoType = mongoValue.getFieldType();
			SourceType columnType = this.getColumn().getType();
			if (columnType == PrimitiveSourceType.ANY) 
			{
				compatible = true;
			}
			else
			{
				FieldType columnJavaType = columnType.getFieldType();
				if (columnJavaType == mongoType)
				{
					compatible = true;
				}
				else if (columnJavaType != FieldType.OBJECT)
				{
					compatible = false;
				}
				else if (mongoType == FieldType.DOCUMENT)
				{
					compatible = true;
				}
				else
				{
					compatible = false;
				}
			}
		}
		return compatible;
	}
	
	protected static boolean isNullValue(FieldNode mongoValue)
	{
		return mongoValue == null 
				|| mongoValue.getFieldType() == FieldType.NULL 
				|| mongoValue.getFieldType() == FieldType.UNDEFINED;
	}
	
	/**
	 * Returns false on a type mismatch and, when warnings are on, logs "Using 'null'.";
	 * acceptOrSkip makes the same check but logs "Skipping it.".
	 */
	protected boolean acceptOrWarnNull(SqlRecordSession sqlRecordSession, FieldNode mongoValue)
	{
		boolean accepted;
		
		if (this.isTypeCompatible(mongoValue))
		{
			accepted = true;
		}
		else 
		{
			if (this.warnOnTypeMismatch)
			{
				warnValue(sqlRecordSession, mongoValue, "Using 'null'.");
			}
			accepted = false;
		}
		
		return accepted;
	}
	
	protected boolean acceptOrSkip(SqlRecordSession sqlRecordSession, FieldNode mongoValue)
	{
		boolean accepted;
		
		if (this.isTypeCompatible(mongoValue))
		{
			accepted = true;
		}
		else 
		{
			if (this.warnOnTypeMismatch)
			{
				warnValue(sqlRecordSession, mongoValue, "Skipping it.");
			}
			accepted = false;
		}
		
		return accepted;
	}
	
	protected void warnValue(SqlRecordSession sqlRecordSession, FieldNode mongoValue, String actionMessage)
	{
		// Only reached after a failed type check, which never happens for null values, so
		// mongoValue is non-null here.
		String message = "Value has unexpected type '" + mongoValue.getFieldType() + "'.";
		if (actionMessage != null)
		{
			message += " " + actionMessage;
		}
		sqlRecordSession.getLog().warn(message);
	}
	
	protected SqlValue convertValue(SqlRecordSession sqlRecordSession, FieldNode mongoValue, SqlType sqlType)
	{
		SqlValue convertedValue;
		
		try
		{
			// A value the converter rejects becomes a typed SQL null instead of an exception, with
			// a warning if warnings are on.
			convertedValue = SqlValueConverter.convert(sqlType, mongoValue);
		}
		catch (IllegalArgumentException e) 
		{
			if (this.warnOnTypeMismatch)
			{
				warnConversion(sqlRecordSession, mongoValue, sqlType, "Skipping it.");
			}
			
			convertedValue = new NullSqlValue(sqlType);
		}
		
		return convertedValue;
	}

	
	protected void warnConversion(SqlRecordSession sqlRecordSession, FieldNode mongoValue, SqlType sqlType, String actionMessage)
	{
		String message = "Cannot convert value of MongoDB type '"+mongoValue.getFieldType()+"' to SQL type '"+sqlType+"'.";
		if (actionMessage != null)
		{
			message += " " + actionMessage;
		}
		sqlRecordSession.getLog().warn(message);
	}	

	
	@Override
	protected Map toMap()
	{
		Map<String, Object> map = new HashMap<>();
		// These keys are the ones readMap and readColumn read back.
		map.put("fieldName", column.getName());
		map.put("fieldType", column.getType().getFieldType().toEnumString());
		map.put("fieldVirtual", column.isVirtual());
		map.put("ignore", ignored);
		map.put("warnOnFieldTypeMismatch", warnOnTypeMismatch);
		if (this.relationship != null)
		{
			map.put("relationship", this.relationship.toMap());
		}
		return map;
	}
	
	@Override
	protected void readMap(Map data)
	{
		// While loading, getSchema may still be null; readColumn then builds a detached source
		// field. The Boolean casts unbox, so a missing "ignore" or "warnOnFieldTypeMismatch" entry
		// throws NullPointerException.
		readColumn(getSchema(), data);
		ignored = (Boolean)data.get("ignore");
		warnOnTypeMismatch = (Boolean)data.get("warnOnFieldTypeMismatch");
		Map relationshipData = (Map)data.get("relationship");
		if (relationshipData != null)
		{
			// The relationship is rebuilt with this field as owner; with no saved relationship
			// data, the current one is kept.
			this.relationship = ObjectRelationship.fromMap(this, relationshipData);
		}
	}
	
	/**
	 * Reuses the schema's source field with the same name if its field type matches the saved one.
	 * Otherwise it builds a new field with no parent from the saved name, type and virtual flag.
	 * An unknown type name makes valueOf throw.
	 */
	protected static SourceField readColumn(CompositeMapping schema, Map data)
	{
		String columnName = (String)data.get("fieldName");
		FieldType columnJavaType = FieldType.valueOf((String)data.get("fieldType"));
		boolean virtual = (Boolean)data.get("fieldVirtual");
		
		if (schema != null)
		{
			Optional<SourceField> matchingColumn = schema.getSourceFields().stream()
					.filter(col -> columnName.equals(col.getName()))
					.findFirst();
			
			if (matchingColumn.isPresent() && matchingColumn.get().getType().getFieldType().equals(columnJavaType))
			{
				return matchingColumn.get();
			}
		}
		
		SourceType columnType = SourceField.typeOf(new FieldNode(columnName, columnJavaType), false);
		return new SourceField(null, columnName, columnType, virtual);
	}
	
	public static FieldMapping fromMap(CompositeMapping parentField, Map data)
	{
		FieldMapping field = null;
		
		// An unknown type name makes valueOf throw; a known type not handled below returns null.
		MongoMappingType mappingType = MongoMappingType.valueOf((String)data.get("type"));
		
		if (MongoMappingType.SCHEMA == mappingType)
		{
			field = SchemaMapping.fromNestedMap(parentField, data);
		}
		else if (MongoMappingType.PRIMITIVE == mappingType)
		{
			field = PrimitiveMapping.fromPrimitiveMap(parentField, data);
		}
		else if (MongoMappingType.OBJECT == mappingType)
		{
			field = ObjectMapping.fromObjectMap(parentField, data);
		}
		else if (MongoMappingType.ARRAY_ELEMENTS_TO_ROWS == mappingType)
		{
			field = ArrayToRowsMapping.fromRowsMap(parentField, data);
		}
		else if (MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS == mappingType)
		{
			field = ArrayToColumnsMapping.fromColumnsMap(parentField, data);
		}
		
		return field;
	}
	
	
	/**
	 * Picks the mapping by source type: PrimitiveMapping for primitives and any unlisted kind,
	 * ObjectMapping for objects, ArrayToRowsMapping for arrays.
	 */
	public static FieldMapping create(SourceField column) 
	{
		FieldMapping mapping = null;
		
		SourceType columnType = column.getType();
		if (columnType instanceof PrimitiveSourceType)
		{
			mapping = new PrimitiveMapping(column);
		}
		else if (columnType instanceof ObjectSourceType)
		{
			mapping = new ObjectMapping(column);
		}
		else if (columnType instanceof ArraySourceType)
		{
			mapping = new ArrayToRowsMapping(column);
		}
		else
		{
			mapping = new PrimitiveMapping(column);
		}
		
		return mapping;
	}

	/**
	 * Only object mappings change; other mappings, or a null mode, are left as they are.
	 */
	public static void applyRelationMode(FieldMapping mapping, RelationMode relationMode)
	{
		if (mapping instanceof ObjectMapping)
		{
			if (RelationMode.EMBED_OBJECTS == relationMode)
			{
				mapping.setRelationship(new EmbeddedRelationship());

			}
			else if (RelationMode.LINK_OBJECTS_ON_CHILD == relationMode)
			{
				mapping.setRelationship(new ChildLinkRelationship());
			}
			else if (RelationMode.LINK_OBJECTS_ON_PARENT == relationMode)
			{
				mapping.setRelationship(new ParentLinkRelationship());
			}
		}
	}

	@Override
	public MappingNode getParent()
	{
		
		return getSchema();
	}
	
	@Override
	public MappingNode copyNode() 
	{
		
		return this.copy();
	}
}

/*
 * Root mapping of a source schema. It owns the SQL database model, chooses which child field, if
 * any, serves as primary key, and notifies listeners of changes. Each build clears the database's
 * tables and constraints, rebuilds them from the child mappings and removes duplicate warnings.
 * The key is stored by child name, and each key change installs either an automatic key or a
 * reference key on the schema's relationship. Copies are made either through the copy constructor
 * or through the map form.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.document.FieldType;
import t3.utils.sqlexport.source.ObjectSourceType;
import t3.utils.sqlexport.source.PrimitiveSourceType;
import t3.utils.sqlexport.source.SchemaSourceType;
import t3.utils.sqlexport.source.SourceField;
import t3.utils.sqlexport.source.SourceType;
import t3.utils.sqlexport.sql.SqlDatabase;
import t3.utils.sqlexport.sql.SqlDialect;

public class SchemaMapping extends DocumentMapping
{
	private SqlDatabase database;
	private String primaryKeyName;
	/**
	 * Notified when a change reaches this schema and when refreshRelationships runs.
	 */
	private List<MappingChangeListener> listeners = new ArrayList<>();
	/**
	 * Starts as NO_DROP; readMap sets it to null when the stored text matches no mode.
	 */
	private DropTableMode dropTableMode = DropTableMode.NO_DROP;
	
	public SchemaMapping(String name, SchemaSourceType mongoType)
	{
		super(new SourceField(null, name, mongoType));
		// initDefaults gives the schema a RootRelationship, which the key setup below relies on.
		initDefaults();
		
		database = new SqlDatabase(new SqlDialect(), "DB");
		
		SourceField pkColumn = mongoType.getPrimaryKeyField();
		if (pkColumn != null)
		{
			FieldMapping pkField = findChild(pkColumn.getName());
			if (pkField instanceof KeyCandidateMapping) 
			{
				setPrimaryKey((KeyCandidateMapping)pkField);
			}
		}
	}
	
	public SchemaMapping(SchemaMapping copy)
	{
		super(copy);
		// The copy gets a new database with the same name and predefined names; its tables come
		// from a later build.
		if (copy.database != null)
		{
			database = new SqlDatabase(new SqlDialect(), copy.database.getName());
			database.setPredefinedTableNames(copy.database.getPredefinedTableNames());
			database.setPredefinedConstraintNames(copy.database.getPredefinedConstraintNames());
		}
		primaryKeyName = copy.primaryKeyName;
		dropTableMode = copy.dropTableMode;
	}
	
	public SchemaMapping copySchema()
	{
		return new SchemaMapping(this);
	}
	
	public SchemaMapping copyWithoutColumn()
	{
		return copyWithColumn(null);
	}
	
	public SchemaMapping copyWithColumn(SourceField column)
	{
		// Goes through the map form, so only what toMap writes survives; a non-null OBJECT-typed
		// column replaces the saved one.
		Map data = this.toMap();
		return fromMapWithColumn(data, column);
	}
	
	@Override
	public boolean isBound()
	{
		// Always bound, so child fields count as bound for as long as this schema contains them.
		return true;
	}
	
	@Override
	public SqlDatabase getDatabase()
	{
		return database;
	}
	
	public void setDatabase(SqlDatabase database)
	{
		this.database = database;
		if (this.database != null)
		{
			List<String> warnings = new ArrayList<>();
			// A non-null database triggers an immediate rebuild; its warnings are discarded and
			// listeners are not told.
			this.buildSqlSchema(warnings);
		}
	}
	
	public void refreshRelationships()
	{
		if (database == null)
		{
			return;
		}
		
		List<String> warnings = new ArrayList<>();
		this.buildSqlSchema(warnings);
		notifyListeners(null, warnings);
	}
	
	@Override
	public void buildSqlSchema(List<String> warnings)
	{
		if (database != null)
		{
			// Clearing first makes each build start from an empty database, so repeated builds
			// don't pile up tables.
			database.clearTables();
			database.clearConstraints();
			
			List<String> duplicatedWarnings = new LinkedList<>();
			super.buildSqlSchema(duplicatedWarnings);
			// Children may report the same warning several times; distinct keeps the first of
			// each, in order.
			warnings.addAll(duplicatedWarnings.stream().distinct().collect(Collectors.toList() ));
		}
	}

	@Override
	public void applyMode(RelationMode relationMode)
	{
		super.applyMode(relationMode);
		this.updatePrimaryKeyFromColumn();
	}
	
	@Override
	protected void copyStateFrom(FieldMapping copySource)
	{
		if (copySource instanceof SchemaMapping)
		{
			copyMappingsFrom((SchemaMapping)copySource);
		}
		else
		{
			// With no schema to copy from, the default is a root relationship.
			setRelationship(new RootRelationship());
		}
	}
	
	protected void updatePrimaryKeyFromColumn()
	{
		SourceField pkColumn = ((SchemaSourceType)this.getColumn().getType()).getPrimaryKeyField();
		
		// Only these source types may supply the key; a key field of any other type leaves the
		// current key unchanged.
		final List<SourceType> types = Arrays.asList(PrimitiveSourceType.INT32, PrimitiveSourceType.INT64,
				PrimitiveSourceType.DOUBLE, PrimitiveSourceType.DECIMAL, PrimitiveSourceType.OBJECT_ID,
				PrimitiveSourceType.STRING);
		
		if (pkColumn != null && types.contains(pkColumn.getType()) )
		{
			FieldMapping pkField = findChild(pkColumn.getName());
			if (pkField instanceof KeyCandidateMapping) 
			{
				this.setPrimaryKeyMapping(pkField);
			}
		}
	}
	
	@Override
	protected boolean removeChild(FieldMapping fld) 
	{
		// Removing the key field switches the schema to an automatic key.
		if (fld.getColumn().getName().equals(this.primaryKeyName))
		{
			this.setPrimaryKeyMapping(null);
		}
		return super.removeChild(fld);
	}
	
	public KeyCandidateMapping getPrimaryKeyMapping()
	{
		return (KeyCandidateMapping)findChild(this.primaryKeyName);
	}
	
	public void setPrimaryKey(KeyCandidateMapping primaryKey)
	{
		this.setPrimaryKeyMapping(primaryKey);
		notifyChanged();
	}
	
	/**
	 * A field that fails canBePrimaryKey keeps the old name, but the relationship still gets a
	 * freshly built key object.
	 */
	protected void setPrimaryKeyMapping(FieldMapping primaryKey)
	{
		if (primaryKey == null)
		{
			this.primaryKeyName = null;
		}
		else if (canBePrimaryKey(primaryKey))
		{
			this.primaryKeyName = primaryKey.getColumn().getName();
		}
		updatePrimaryKeyName();
	}
	
	/**
	 * The field must not be ignored, its relationship's owning mapping must be this schema, and it
	 * must be key-compatible. The relationship must be non-null, since it is dereferenced here.
	 */
	public boolean canBePrimaryKey(FieldMapping fld)
	{
		if (fld.isIgnored())
		{
			return false;
		}
		if (fld.getRelationship().getOwningMapping() != this)
		{
			return false;
		}
		if (!(fld instanceof KeyCompatibleMapping))
		{
			return false;
		}
		return true;
	}
	
	private void updatePrimaryKeyName()
	{
		RelationshipMapping relationship = this.getRelationship();
		if (relationship == null)
		{
			return;
		}
		
		PrimaryKeyMapping pk;
		// No key name means generated integer keys; otherwise a reference key names the child that
		// supplies the key.
		if (this.primaryKeyName == null)
		{
			pk = new AutomaticKeyMapping();
		}
		else
		{
			pk = new ReferenceKeyMapping(this.primaryKeyName);
		}
		relationship.setPrimaryKey(pk);
	}
	
	public DropTableMode getDropTableMode() {
		return dropTableMode;
	}
	
	/**
	 * Unlike the other setters, this sends no change notice.
	 */
	public void setDropTableMode(DropTableMode dropTableMode) {
		this.dropTableMode = dropTableMode;
	}
	
	@Override
	protected void propagateChange(FieldMapping changedChild)
	{
		
		// Ends the change chain: first drops a key that can no longer serve, for example one just
		// set to ignored, then passes the warnings from collectWarnings to listeners.
		clearPrimaryKeyIfRemoved(changedChild);
		
		List<String> warnings = this.collectWarnings();
		notifyListeners(changedChild, warnings);
	}
	
	private void clearPrimaryKeyIfRemoved(FieldMapping changedChild)
	{
		FieldMapping pk = this.getPrimaryKeyMapping();
		if (changedChild == pk && !canBePrimaryKey(pk))
		{
			setPrimaryKeyMapping(null);
		}
	}

	
	private void notifyListeners(FieldMapping changedChild, List<String> warnings )
	{
		if (listeners != null) 
		{
			listeners.forEach(l -> l.mappingChanged(changedChild, warnings));
		}
	}

	@Override
	public MappingMatcher createVisitor()
	{
		return new SchemaMappingMatcher(this, this);
	}
	
	@Override
	public Map toMap() 
	{
		Map map = super.toMap();
		map.put("type", MongoMappingType.SCHEMA.name());
		// Saved by child name; readMap looks the name up again among the children.
		map.put("primaryKeyFieldMappingName", this.primaryKeyName);
		if (database != null)
		{
			map.put("sqlDatabase.name", database.getName());
			map.put("sqlDatabase.predefinedTableNames", database.getPredefinedTableNames());
			map.put("sqlDatabase.predefinedConstraintNames", database.getPredefinedConstraintNames());
		}
		map.put("dropTableMethod", dropTableMode.getDescription());
		return map;
	}	
	
	@Override
	protected void readMap(Map data)
	{
		super.readMap(data);
		
		String databaseName = (String)data.get("sqlDatabase.name");	
		if (databaseName != null)
		{
			this.database = new SqlDatabase(new SqlDialect(), databaseName);
			Collection<String> tables = (Collection<String>)data.get("sqlDatabase.predefinedTableNames");
			database.setPredefinedTableNames(tables);
			
			Collection<String> constraints = (Collection<String>)data.get("sqlDatabase.predefinedConstraintNames");
			database.setPredefinedConstraintNames(constraints);
			
		}
		String pkName = (String)data.get("primaryKeyFieldMappingName");
		// A saved name that doesn't match a key-candidate child resets to an automatic key; with
		// no saved name, the key set up in the constructor stays.
		if (pkName != null)
		{

			KeyCandidateMapping pkMapping = null;
			FieldMapping pkField = findChild(pkName);
			if (pkField instanceof KeyCandidateMapping)
			{
				pkMapping = (KeyCandidateMapping)pkField;
			}
			this.setPrimaryKeyMapping(pkMapping);
		}
		// A missing or null entry keeps the current mode; unmatched text sets it to null.
		if(data.containsKey("dropTableMethod"))
		{
			String dropTableMethod = (String) data.get("dropTableMethod");
			if(dropTableMethod != null)
			{
				this.dropTableMode = DropTableMode.fromDescription(dropTableMethod);
			}
		}
	}
	
	/**
	 * A schema saved below another mapping.
	 */
	static SchemaMapping fromNestedMap(CompositeMapping parentField, Map data)
	{
		SchemaMapping schema = fromMap(data);
		schema.setParent(parentField);
		return schema;
	}
	
	public static SchemaMapping fromMap(Map data)
	{
		return fromMapWithColumn(data, null);
	}
	
	public static SchemaMapping fromMapWithColumn(Map data, SourceField column)
	{
		// The saved column is read without a schema, so it is always a new source field; a passed
		// column wins only when it is OBJECT-typed, and the chosen type must be an
		// ObjectSourceType for the cast below.
		SourceField schemaColumn = readColumn(null, data);
		
		if (column!=null && column.getType().getFieldType()==FieldType.OBJECT)
		{
			schemaColumn = column;
		}
		
		String name = schemaColumn.getName();
		SchemaSourceType type = new SchemaSourceType((ObjectSourceType) schemaColumn.getType());
		SchemaMapping schema = new SchemaMapping(name, type);
		schema.readMap(data);
		return schema;
	}
	

	
	public void addListener(MappingChangeListener listener)
	{
		this.listeners.add(listener);
	}
	public void removeListener(MappingChangeListener listener)
	{
		this.listeners.remove(listener);
	}

	
	@Override
	public FieldMapping copy() 
	{

		return this.copySchema();
	}
	
	@Override
	public MappingNode copyNode() 
	{

		return this.copySchema();
	}


}

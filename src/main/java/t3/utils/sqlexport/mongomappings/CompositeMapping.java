package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.utils.document.FieldNode;
import t3.utils.document.Field;
import t3.utils.sqlexport.source.SchemaSourceType;
import t3.utils.sqlexport.source.SourceField;
import t3.utils.sqlexport.sql.SqlRowValues;

/**
 * A field mapping with child field mappings (a document, an object, an array's elements).
 */
public abstract class CompositeMapping extends FieldMapping {

    /**
     * Children in the column's field order; addChild is the only place that adds, so each child's
     * parent is this mapping.
     */
    protected final List<FieldMapping> children = new ArrayList<>();

    /** A mapping with one child per field of the column (a schema's fields or the column's own). */
    protected CompositeMapping(SourceField column) {
        super(column);
        // A schema-typed column takes its fields from the schema type, any other column from its
        // own fields.
        List<SourceField> fields = column.getType() instanceof SchemaSourceType
            ? ((SchemaSourceType) column.getType()).getFields() : column.getFields();
        for (SourceField f : fields) {
            addChild(FieldMapping.create(f));
        }
    }

    protected CompositeMapping(CompositeMapping copy) {
        super(copy);
        // Children are copied, not shared, and the copies are parented to the new mapping.
        copy.children.forEach(c -> addChild(c.copy()));
    }

    protected void addChild(FieldMapping child) {
        children.add(child);
        child.setParent(this);
    }

    public List<FieldMapping> getChildren() {
        return children;
    }

    public boolean containsChild(FieldMapping child) {
        return children.contains(child);
    }

    /** The child mapping of the field of that name, or null. */
    public FieldMapping findChild(String name) {
        // If names repeat, the first child with that name wins.
        return children.stream().filter(c -> c.getColumn().getName().equals(name)).findFirst().orElse(null);
    }

    protected boolean removeChild(FieldMapping child) {
        // The parent is cleared even when the child is not in the list; the result says whether it
        // was.
        child.setParent(null);
        return children.remove(child);
    }

    /** The source fields of the children. */
    public List<SourceField> getSourceFields() {
        return children.stream().map(FieldMapping::getColumn).collect(Collectors.toList());
    }

    /** The warnings of building the whole tree's SQL schema now, each once. */
    protected List<String> collectWarnings() {
        List<String> warnings = new ArrayList<>();
        // Builds the whole tree from the root, not just this subtree, so tables and columns are
        // created anew.
        FieldMapping root = getRootMapping();
        root.buildSqlSchema(warnings);
        // Repeated warnings are kept once, in first-seen order.
        return warnings.stream().distinct().collect(Collectors.toList());
    }

    /** Sets how the objects below are stored. */
    public void applyMode(RelationMode relationMode) {
        for (FieldMapping child : children) {
            applyRelationMode(child, relationMode);
            if (child instanceof CompositeMapping) {
                ((CompositeMapping) child).applyMode(relationMode);
            }
        }
    }

    /** Takes the relationship and the children's settings of another mapping of the same fields. */
    protected void copyMappingsFrom(CompositeMapping source) {
        // The relationship is copied, not shared. Children are matched by name; those without a
        // counterpart keep their settings.
        if (source.getRelationship() != null) {
            setRelationship(source.getRelationship().copyRelationship());
        }
        for (FieldMapping child : children) {
            FieldMapping other = source.findChild(child.getColumn().getName());
            if (other != null) {
                child.copyFrom(other);
            }
        }
    }

    @Override
    protected void copyStateFrom(FieldMapping copySource) {
        // A source that is not composite leaves the children unchanged.
        if (copySource instanceof CompositeMapping) {
            for (FieldMapping child : children) {
                FieldMapping other = ((CompositeMapping) copySource).findChild(child.getColumn().getName());
                if (other != null) {
                    child.copyFrom(other);
                }
            }
        }
    }

    /** A matcher against a previous mapping of this one. */
    public MappingMatcher createVisitor() {
        return new MappingMatcher(this) {
            @Override
            protected MatchResult match(FieldMapping currentMapping, FieldMapping prevMapping) {
                // Every pair counts as unmatched.
                return DEFAULT_RESULT;
            }
        };
    }

    @Override
    protected void collectColumns(List<String> warnings) {
        // Iterates a copy, so building may add or remove children without breaking the loop.
        for (FieldMapping child : new ArrayList<>(children)) {
            child.buildSqlSchema(warnings);
        }
    }

    /** The children's values of a document (or object) value, for one row. */
    public SqlRowValues extractChildren(SqlRecordSession session, FieldNode value) {
        SqlRowValues row = SqlRowValues.empty();
        for (FieldMapping child : children) {
            // A value that is not a Field gives every child null, so each child still adds its
            // columns (e.g. NULLs).
            FieldNode childValue = value instanceof Field ? ((Field) value).getField(child.getColumn().getName()) : null;
            row = row.with(child.extract(session, childValue));
        }
        return row;
    }

    @Override
    protected SqlRowValues extractValue(SqlRecordSession session, FieldNode value) {
        return extractRelationship(session, value);
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("fields", children.stream().map(FieldMapping::toMap).collect(Collectors.toList()));
        return map;
    }

    @Override
    protected void readMap(Map data) {
        super.readMap(data);
        if (getRelationship() != null) {
            getRelationship().setParent(this);
        }
        // Iterates a copy because removeChild changes the list; the old children lose their parent
        // link.
        new ArrayList<>(children).forEach(this::removeChild);
        // A missing "fields" entry leaves no children; entries that fromMap returns null for are
        // skipped.
        for (Object child : (List) data.getOrDefault("fields", List.of())) {
            FieldMapping mapping = FieldMapping.fromMap(this, (Map) child);
            if (mapping != null) {
                addChild(mapping);
            }
        }
    }
}

package t3.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import t3.utils.document.FieldNode;
import t3.utils.sqlexport.sql.SqlRowValues;

/**
 * Base of the mapping nodes: the parent link, the SQL schema building, the extraction of a
 * document's values into SQL rows, and saving to a map.
 */
public abstract class AbstractMapping implements MappingNode, VisitableMapping {

    /**
     * Null until setParent is called; the copy constructor does not carry the parent over.
     */
    private MappingNode parent;

    protected AbstractMapping() {
    }

    /**
     * Copies nothing at this level; the new node starts with no parent.
     */
    protected AbstractMapping(AbstractMapping copy) {
    }

    @Override
    public MappingNode getParent() {
        return parent;
    }

    public void setParent(MappingNode parent) {
        this.parent = parent;
    }

    /**
     * Subclass constructors call this after super(...), e.g. ArrayToColumnsMapping and
     * ArrayToRowsMapping.
     */
    protected abstract void initDefaults();

    /** Adds this node's tables and columns to the database; problems go to warnings. */
    public void buildSqlSchema(List<String> warnings) {
    }

    /** The SQL values of a MongoDB value. */
    public abstract SqlRowValues extract(SqlRecordSession sqlRecordSession, FieldNode mongoValue);

    protected abstract SqlRowValues extractValue(SqlRecordSession sqlRecordSession, FieldNode mongoValue);

    protected abstract Map toMap();

    protected abstract void readMap(Map data);

    /**
     * Only this node is passed to the visitor; whether children are visited is up to the visitor.
     */
    @Override
    public void accept(MappingVisitor visitor) {
        visitor.visit(this);
    }
}

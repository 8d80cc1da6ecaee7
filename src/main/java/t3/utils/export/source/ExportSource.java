package t3.utils.export.source;

import java.util.Map;

import t3.utils.resultset.DocumentSource;
import t3.utils.sqlexport.sql.SqlDialect;

/**
 * The data an export unit reads.
 */
public abstract class ExportSource {

    public abstract SourceType getSourceType();

    /** The name of what is read (collection, database or connection name). */
    public abstract String getName();

    /** The name shown for the source (its name). */
    public String getDisplayName() {
        return getName();
    }

    /** Whether the source's export fits in one file (false for a connection or database). */
    public boolean isSingleFile() {
        return true;
    }

    /** Whether the source can still be read (its connection is known). */
    public boolean isValid() {
        // The base is always valid. Subclasses that depend on a connection or on documents
        // override this.
        return true;
    }

    /** Same as isValid, for tasks that check their units. */
    public boolean isSourceValid() {
        return isValid();
    }

    /** The SQL dialect an SQL export of this source writes. */
    public SqlDialect getDialect() {
        // A new default dialect is made on each call.
        return new SqlDialect();
    }

    /** The documents to export. */
    public abstract DocumentSource openDocuments() throws Exception;

    /**
     * The saved form, read back by the matching subclass's fromMap.
     */
    public abstract Map toMap();
}

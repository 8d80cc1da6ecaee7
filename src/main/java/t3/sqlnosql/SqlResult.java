package t3.sqlnosql;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;

import t3.utils.document.DocumentTree;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.jsonimport.ImportException;

/**
 * The rows of an SQL query as documents: one field per column, values turned into document
 * values (DECIMAL as Decimal128, timestamps as dates in the context's zone, binary data, arrays).
 * The rows are read when the result is made.
 */
public class SqlResult implements AutoCloseable {

    private final List<DocumentTree> rows = new ArrayList<>();
    private final Iterator<DocumentTree> iterator;

    public SqlResult(DatabaseMetaData metadata, ResultSet resultSet, SqlContext context, List parameters) {
        // Try-with-resources closes the ResultSet once all rows are read or reading fails.
        try (ResultSet rs = resultSet) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Document doc = new Document();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // JDBC columns are 1-based; two columns with the same label share one key, so
                    // the later column's value replaces the earlier one.
                    doc.append(md.getColumnLabel(i), toDocumentValue(rs.getObject(i), context));
                }
                rows.add(DocumentConverter.fromBson(doc));
            }
        } catch (SQLException e) {
            throw new ImportException("Reading the SQL result failed: " + e.getMessage(), e);
        }
        // The iterator is made only after all rows are added; next past the last row throws
        // NoSuchElementException.
        iterator = rows.iterator();
    }

    /** A JDBC value as a document value. */
    static Object toDocumentValue(Object value, SqlContext context) throws SQLException {
        if (value instanceof BigDecimal) {
            return new Decimal128((BigDecimal) value);
        }
        if (value instanceof Timestamp) {
            // The timestamp's wall-clock time is read in the context zone: 10:00 with a UTC+2 zone
            // gives the instant 08:00Z.
            return Date.from(((Timestamp) value).toLocalDateTime().atZone(context.getZone()).toInstant());
        }
        if (value instanceof java.sql.Date) {
            // An SQL date becomes midnight at the start of that day in the context zone.
            return Date.from(((java.sql.Date) value).toLocalDate().atStartOfDay(context.getZone()).toInstant());
        }
        if (value instanceof byte[]) {
            return new Binary((byte[]) value);
        }
        if (value instanceof Array) {
            List<Object> list = new ArrayList<>();
            // Each element of the array is converted with the same rules.
            for (Object o : (Object[]) ((Array) value).getArray()) {
                list.add(toDocumentValue(o, context));
            }
            return list;
        }
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
            // Short and Byte widen to Integer; other numbers, booleans, strings and null pass
            // through unchanged.
            return value instanceof Short || value instanceof Byte ? ((Number) value).intValue() : value;
        }
        // Any other JDBC value is kept as its toString text.
        return value.toString();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public DocumentTree next() {
        return iterator.next();
    }

    /** The number of rows. */
    public long count() {
        // Counts all rows read, however many next has already returned.
        return rows.size();
    }

    @Override
    public void close() {
    }
}

/*
 * Samples two documents into a SchemaMapping for a "people" collection and exports them with
 * SqlDocumentWriter. The tests check the SQL text for tables, keys and relations under the default
 * mode and both link modes. They also check that a mapping round-tripped through JSON or copied
 * gives the same export. The last test runs a drop-mode script twice against a local PostgreSQL
 * database. Each test builds a fresh mapping, so mode changes never carry over between tests.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.Json;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.mongo.DocumentConverter;
import t3.utils.sqlexport.mongomappings.DropTableMode;
import t3.utils.sqlexport.mongomappings.RelationMode;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.source.SchemaSourceType;
import t3.utils.tasks.export.jobs.writers.SqlDocumentWriter;

/** A sampled collection mapped to tables, keys and relations; the mapping saved and loaded. */
class SchemaMappingTest {

    /**
     * The first document has one pet and the second an empty pets array, so the child pets table
     * gets exactly one row.
     */
    static final List<Document> DOCS = List.of(
        new Document("_id", 1).append("name", "ann").append("addr", new Document("city", "Oslo"))
            .append("pets", List.of(new Document("kind", "cat"))),
        new Document("_id", 2).append("name", "bob").append("addr", new Document("city", "Rome")).append("pets", List.of()));

    static SchemaMapping sampled() {
        return new SchemaMapping("people", SchemaSourceType.sample(DOCS.stream().map(DocumentConverter::fromBson).toList()));
    }

    /**
     * The writer must see begin, then every document, then end; the whole script accumulates in
     * the StringWriter.
     */
    static String export(SchemaMapping mapping) throws Exception {
        SqlOptions options = new SqlOptions();
        options.mapping = mapping;
        // The drop mode is copied from the mapping into the options, so the export follows
        // whatever mode the mapping holds at call time.
        options.dropTableMode = mapping.getDropTableMode();
        SqlDocumentWriter writer = new SqlDocumentWriter("people", options);
        StringWriter out = new StringWriter();
        writer.begin(out);
        for (Document d : DOCS) {
            writer.write(d);
        }
        writer.end();
        return out.toString();
    }

    @Test
    void mapsObjectsAndArraysToTablesKeysAndRelations() throws Exception {
        String embedded = export(sampled());
        // By default the nested addr object is flattened into addr_city, while pets go to
        // people_pets with a generated ID and a people__id column named from the parent table and
        // its key.
        assertTrue(embedded.contains("CREATE TABLE \"people\" (\n  \"_id\" INTEGER,\n  \"name\" TEXT,\n  \"addr_city\" TEXT,\n"
            + "  PRIMARY KEY (\"_id\")\n);"), embedded);
        assertTrue(embedded.contains("INSERT INTO \"people_pets\" (\"ID\", \"people__id\", \"value_kind\") VALUES (1, 1, 'cat');"), embedded);
        assertTrue(embedded.contains("ALTER TABLE \"people_pets\" ADD FOREIGN KEY (\"people__id\") REFERENCES \"people\" (\"_id\");"), embedded);

        SchemaMapping child = sampled();
        child.applyMode(RelationMode.LINK_OBJECTS_ON_CHILD);
        String linked = export(child);
        // With links on the child, addr gets its own table with a back reference, and the second
        // person's address row gets ID 2.
        assertTrue(linked.contains("INSERT INTO \"people_addr\" (\"ID\", \"people__id\", \"city\") VALUES (2, 2, 'Rome');"), linked);

        SchemaMapping parent = sampled();
        parent.applyMode(RelationMode.LINK_OBJECTS_ON_PARENT);
        String onParent = export(parent);
        // With links on the parent, people holds addr_ID, which points at the ID of people_addr.
        assertTrue(onParent.contains("INSERT INTO \"people\" (\"_id\", \"name\", \"addr_ID\") VALUES (1, 'ann', 1);"), onParent);
        assertTrue(onParent.contains("REFERENCES \"people_addr\" (\"ID\")"), onParent);
    }

    @Test
    void savedMappingLoadsWithItsModesAndKey() throws Exception {
        SchemaMapping mapping = sampled();
        mapping.applyMode(RelationMode.LINK_OBJECTS_ON_CHILD);
        mapping.setDropTableMode(DropTableMode.DROP);
        // Serialising to JSON text and parsing it back gives the map only in the plain types the
        // JSON parser returns.
        Map saved = (Map) Json.parse(Json.serialize(mapping.toMap())); // as a task file holds it
        SchemaMapping loaded = SchemaMapping.fromMap(saved);
        assertEquals(DropTableMode.DROP, loaded.getDropTableMode());
        assertEquals("_id", loaded.getPrimaryKeyMapping().getColumn().getName());
        assertEquals(export(mapping), export(loaded));
        // The drop section starts with the addr child table.
        assertTrue(export(loaded).startsWith("DROP TABLE IF EXISTS \"people_addr\";\n"));
        SchemaMapping copy = mapping.copySchema();
        assertEquals("_id", copy.getPrimaryKeyMapping().getColumn().getName());
        assertEquals(export(mapping), export(copy));

        // Without a primary key, a generated ID column replaces _id in the people table.
        mapping.setPrimaryKey(null);
        assertTrue(export(mapping).contains("CREATE TABLE \"people\" (\n  \"ID\" INTEGER,"));
    }

    @Test
    void dropScriptRunsOnTheTablesOfAnEarlierExport() throws Exception {
        SchemaMapping mapping = sampled();
        mapping.applyMode(RelationMode.LINK_OBJECTS_ON_PARENT);
        mapping.setDropTableMode(DropTableMode.DROP);
        // Needs a PostgreSQL server on the local default port with these credentials.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");
             Statement st = c.createStatement()) {
            // A dedicated schema on the search path keeps the unqualified table names away from
            // other tables.
            st.execute("CREATE SCHEMA IF NOT EXISTS e4_drop; SET search_path TO e4_drop");
            st.execute(export(mapping));
            // On the second run the drop statements remove the first run's tables, so there is no
            // duplicate-table error and the join below finds two rows, not four.
            st.execute(export(mapping));
            ResultSet rs = st.executeQuery("SELECT count(*) FROM \"people\" JOIN \"people_addr\" ON \"addr_ID\" = \"ID\"");
            assertTrue(rs.next() && rs.getInt(1) == 2);
        }
    }
}

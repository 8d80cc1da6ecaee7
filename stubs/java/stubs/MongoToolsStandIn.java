package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonBinaryReader;
import org.bson.BsonBinaryWriter;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

/**
 * Stand-in for the MongoDB Database Tools mongodump and mongorestore (not served by any registry).
 * Run as {@code MongoToolsStandIn dump|restore [options]} (stubs/bin/mongodump and mongorestore do
 * that). It takes --host, --port, --db, --collection, --out, --archive, --gzip, --queryFile (dump),
 * --drop (restore) and a dump folder (restore), does the work with the Java driver and bson
 * (folder layout db/coll.bson[.gz] with coll.metadata.json, or one archive of BSON documents) and
 * prints progress lines to stderr in the tools' form: "writing d.c to ...", "[####]  d.c  n/total
 * (p%)", "done dumping d.c (n documents)", "restoring d.c from ...", "finished restoring d.c (n
 * documents, 0 failures)", "Failed: ...".
 */
public class MongoToolsStandIn {

    private final Map<String, String> opts = new HashMap<>();
    private final List<String> positional = new ArrayList<>();
    private final DocumentCodec codec = new DocumentCodec();
    private long failed;

    public static void main(String[] args) {
        // The driver's logging facade would print its own notices among the progress lines.
        System.setProperty("slf4j.internal.verbosity", "ERROR");
        MongoToolsStandIn tool = new MongoToolsStandIn();
        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("--")) {
                int eq = a.indexOf('=');
                if (eq > 0) {
                    tool.opts.put(a.substring(2, eq), a.substring(eq + 1));
                } else if (i + 1 < args.length && !args[i + 1].startsWith("--") && takesValue(a)) {
                    tool.opts.put(a.substring(2), args[++i]);
                } else {
                    tool.opts.put(a.substring(2), "");
                }
            } else {
                tool.positional.add(a);
            }
        }
        String host = tool.opts.getOrDefault("host", "127.0.0.1");
        String port = tool.opts.getOrDefault("port", "27017");
        try (MongoClient client = MongoClients.create("mongodb://" + host + ":" + port)) {
            if ("restore".equals(args[0])) {
                tool.restore(client);
            } else {
                tool.dump(client);
            }
        } catch (Exception e) {
            log("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * --oplog is accepted and then ignored here; mongodump would also write the oplog to
     * oplog.bson.
     */
    private static boolean takesValue(String flag) {
        return !flag.equals("--gzip") && !flag.equals("--drop") && !flag.equals("--oplog")
            && !flag.equals("--dumpDbUsersAndRoles") && !flag.equals("--archive");
    }

    private static void log(String line) {
        System.err.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()) + "\t" + line);
        System.err.flush();
    }

    private static String bar(long n, long total) {
        int full = total <= 0 ? 24 : (int) (24 * n / total);
        return "[" + "#".repeat(full) + ".".repeat(24 - full) + "]";
    }

    private boolean gzip() {
        return opts.containsKey("gzip");
    }

    private void dump(MongoClient client) throws IOException {
        Document query = new Document();
        if (opts.containsKey("queryFile")) {
            query = Document.parse(Files.readString(new File(opts.get("queryFile")).toPath()));
        }
        List<String[]> targets = new ArrayList<>();
        String db = opts.get("db");
        for (String dbName : db != null ? List.of(db) : client.listDatabaseNames().into(new ArrayList<>())) {
            // --collection without --db takes that collection from every database here; mongodump
            // refuses that combination.
            if (opts.containsKey("collection")) {
                targets.add(new String[] { dbName, opts.get("collection") });
            } else {
                for (String collection : client.getDatabase(dbName).listCollectionNames()) {
                    targets.add(new String[] { dbName, collection });
                }
            }
        }
        OutputStream archive = null;
        if (opts.containsKey("archive")) {
            File f = new File(opts.get("archive"));
            archive = open(new FileOutputStream(f));
        }
        String out = opts.getOrDefault("out", "dump");
        for (String[] t : targets) {
            MongoCollection<Document> col = client.getDatabase(t[0]).getCollection(t[1]);
            long total = col.countDocuments(query);
            String ns = t[0] + "." + t[1];
            OutputStream os;
            if (archive != null) {
                log("writing " + ns + " to archive '" + opts.get("archive") + "'");
                os = archive;
                // The archive here is a header document followed by that collection's documents.
                // This is its own layout, which the real tools do not read or write.
                writeDoc(os, new Document("db", t[0]).append("collection", t[1]).append("count", total));
            } else {
                File dir = new File(out, t[0]);
                dir.mkdirs();
                File bson = new File(dir, t[1] + ".bson" + (gzip() ? ".gz" : ""));
                log("writing " + ns + " to " + bson.getPath());
                // Only the indexes are written; mongodump's metadata file also holds the
                // collection options.
                Document meta = new Document("indexes", col.listIndexes().into(new ArrayList<>()));
                Files.writeString(new File(dir, t[1] + ".metadata.json").toPath(), meta.toJson());
                os = open(new FileOutputStream(bson));
            }
            long n = 0;
            try (MongoCursor<Document> cursor = col.find(query).iterator()) {
                while (cursor.hasNext()) {
                    writeDoc(os, cursor.next());
                    n++;
                }
            }
            if (archive == null) {
                os.close();
            }
            log(bar(n, total) + "  " + ns + "  " + n + "/" + total + "  (" + String.format("%.1f", total == 0 ? 100.0 : 100.0 * n / total) + "%)");
            log("done dumping " + ns + " (" + n + " documents)");
        }
        // Only the progress line is printed. mongodump writes the users and roles to files.
        if (opts.containsKey("dumpDbUsersAndRoles")) {
            log("dumping users and roles for " + db);
        }
        if (archive != null) {
            archive.close();
        }
    }

    private OutputStream open(OutputStream os) throws IOException {
        OutputStream b = new BufferedOutputStream(os);
        return gzip() ? new GZIPOutputStream(b) : b;
    }

    private InputStream openIn(File f, boolean gz) throws IOException {
        InputStream b = new BufferedInputStream(new FileInputStream(f));
        return gz ? new GZIPInputStream(b) : b;
    }

    private void writeDoc(OutputStream os, Document doc) throws IOException {
        BasicOutputBuffer buf = new BasicOutputBuffer();
        codec.encode(new BsonBinaryWriter(buf), doc, EncoderContext.builder().build());
        os.write(buf.toByteArray());
    }

    private Document readDoc(DataInputStream in) throws IOException {
        byte[] len = new byte[4];
        try {
            in.readFully(len);
        } catch (EOFException e) {
            return null;
        }
        int size = ByteBuffer.wrap(len).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] data = new byte[size];
        System.arraycopy(len, 0, data, 0, 4);
        in.readFully(data, 4, size - 4);
        return codec.decode(new BsonBinaryReader(ByteBuffer.wrap(data)), DecoderContext.builder().build());
    }

    private void restore(MongoClient client) throws IOException {
        log("preparing collections to restore from");
        long ok = 0;
        if (opts.containsKey("archive")) {
            try (DataInputStream in = new DataInputStream(openIn(new File(opts.get("archive")), gzip()))) {
                Document head;
                while ((head = readDoc(in)) != null) {
                    String db = head.getString("db");
                    String collection = head.getString("collection");
                    long count = ((Number) head.get("count")).longValue();
                    if (!selected(db, collection)) {
                        for (long i = 0; i < count; i++) {
                            readDoc(in);
                        }
                        continue;
                    }
                    log("restoring " + db + "." + collection + " from archive '" + opts.get("archive") + "'");
                    ok += restoreCollection(client, db, collection, in, count, -1, null);
                }
            }
        } else {
            File root = new File(positional.isEmpty() ? opts.getOrDefault("dir", "dump") : positional.get(0));
            File[] dbDirs = opts.containsKey("db") && new File(root, opts.get("db")).isDirectory()
                ? new File[] { new File(root, opts.get("db")) } : root.listFiles(File::isDirectory);
            for (File dbDir : dbDirs == null ? new File[0] : dbDirs) {
                File[] files = dbDir.listFiles((d, name) -> name.endsWith(".bson") || name.endsWith(".bson.gz"));
                for (File f : files == null ? new File[0] : files) {
                    boolean gz = f.getName().endsWith(".gz");
                    String collection = f.getName().substring(0, f.getName().indexOf(".bson"));
                    if (!selected(dbDir.getName(), collection)) {
                        continue;
                    }
                    File meta = new File(dbDir, collection + ".metadata.json");
                    if (meta.exists()) {
                        log("reading metadata for " + dbDir.getName() + "." + collection + " from " + meta.getPath());
                    }
                    log("restoring " + dbDir.getName() + "." + collection + " from " + f.getPath());
                    try (DataInputStream in = new DataInputStream(openIn(f, gz))) {
                        ok += restoreCollection(client, dbDir.getName(), collection, in, Long.MAX_VALUE, gz ? -1 : f.length(),
                            meta.exists() ? Document.parse(Files.readString(meta.toPath())) : null);
                    }
                }
            }
        }
        log(ok + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
    }

    private boolean selected(String db, String collection) {
        return (!opts.containsKey("db") || opts.get("db").equals(db))
            && (!opts.containsKey("collection") || opts.get("collection").equals(collection));
    }

    /** Inserts up to max documents read from in; size is the file size for progress, -1 if unknown. */
    private long restoreCollection(MongoClient client, String db, String collection, DataInputStream in, long max,
                                   long size, Document meta) throws IOException {
        MongoDatabase database = client.getDatabase(db);
        MongoCollection<Document> col = database.getCollection(collection);
        if (opts.containsKey("drop")) {
            col.drop();
        }
        String ns = db + "." + collection;
        long n = 0;
        long read = 0;
        long bytes = 0;
        Document doc;
        while (read < max && (doc = readDoc(in)) != null) {
            read++;
            try {
                col.insertOne(doc);
                n++;
            } catch (com.mongodb.MongoWriteException e) {
                log("error inserting document: " + e.getError().getMessage());
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            writeDoc(b, doc);
            bytes += b.size();
        }
        log(size >= 0 ? bar(bytes, size) + "  " + ns + "  " + size(bytes) + "/" + size(size) + "  (100.0%)"
            : "[........................]  " + ns + "  " + size(bytes));
        if (meta != null) {
            for (Object o : meta.getList("indexes", Object.class, List.of())) {
                Document idx = (Document) o;
                if (!"_id_".equals(idx.getString("name"))) {
                    col.createIndex((Document) idx.get("key"),
                        new com.mongodb.client.model.IndexOptions().name(idx.getString("name")));
                }
            }
        }
        log("finished restoring " + ns + " (" + n + " documents, " + (read - n) + " failures)");
        failed += read - n;
        return n;
    }

    private static String size(long bytes) {
        return bytes < 1024 ? bytes + "B" : String.format("%.1fKB", bytes / 1024.0);
    }
}

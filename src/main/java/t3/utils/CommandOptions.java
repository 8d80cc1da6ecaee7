package t3.utils;

import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.model.Collation;

/** The options document of an aggregate call: allowDiskUse, batchSize, maxTimeMS, collation, hint, comment. */
public class CommandOptions {
    private final Document options;

    private CommandOptions(Document options) {
        this.options = options;
    }

    /** Options read from the shell's options argument. */
    public static CommandOptions fromDocument(Document options) {
        return new CommandOptions(options);
    }

    /** Applies the options to the aggregation. */
    public <T> AggregateIterable<T> applyTo(AggregateIterable<T> aggregate) {
        // Each option is applied only when it is present with the expected type. A missing key or
        // a different type is skipped silently.
        if (options.get("allowDiskUse") instanceof Boolean) {
            aggregate.allowDiskUse(options.getBoolean("allowDiskUse"));
        }
        if (options.get("batchSize") instanceof Number) {
            // Any Number is accepted and narrowed by intValue, so 2.9 becomes 2.
            aggregate.batchSize(((Number) options.get("batchSize")).intValue());
        }
        if (options.get("maxTimeMS") instanceof Number) {
            aggregate.maxTime(((Number) options.get("maxTimeMS")).longValue(), TimeUnit.MILLISECONDS);
        }
        if (options.get("collation") instanceof Document) {
            Document collation = (Document) options.get("collation");
            // Only the locale is passed on; other fields of the collation document have no effect.
            aggregate.collation(Collation.builder().locale(collation.getString("locale")).build());
        }
        if (options.get("hint") instanceof Document) {
            aggregate.hint((Document) options.get("hint"));
        }
        if (options.get("comment") instanceof String) {
            aggregate.comment(options.getString("comment"));
        }
        return aggregate;
    }

    /** The options as given, for commands that carry them. */
    public Document toDocument() {
        // This is the same document that was given, so changing it changes these options.
        return options;
    }
}

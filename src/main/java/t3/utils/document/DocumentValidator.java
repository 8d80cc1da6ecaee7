package t3.utils.document;

import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonDocumentWrapper;
import org.bson.Document;
import org.bson.codecs.configuration.CodecConfigurationException;

import com.mongodb.MongoClientSettings;

import t3.sqlnosql.SqlContext;

/**
 * Checks that values can be stored in a document (the driver has a codec for each).
 */
public class DocumentValidator {

    private final SqlContext context;

    public DocumentValidator(SqlContext context) {
        this.context = context;
    }

    /** Throws a DocumentException naming the first value that cannot be stored. */
    public void validate(List values) throws DocumentException {
        // Stops at the first value that cannot be encoded. An empty list passes.
        for (int i = 0; i < values.size(); i++) {
            try {
                // Each value is wrapped on its own under the key "v" and encoded with the driver's
                // default codecs.
                BsonDocument bson = BsonDocumentWrapper.asBsonDocument(new Document("v", values.get(i)),
                    MongoClientSettings.getDefaultCodecRegistry());
                // size() forces the wrapper to encode. Without it, an unsupported value would not
                // fail here.
                bson.size();
            } catch (CodecConfigurationException e) {
                // Parameters are numbered from 1, so the first value is reported as Parameter 1.
                throw new DocumentException("Parameter " + (i + 1) + " (" + values.get(i).getClass().getSimpleName()
                    + ") cannot be stored in a document", e);
            }
        }
    }

    public SqlContext getContext() {
        return context;
    }
}

package t3.utils.jsonview;

import t3.utils.mongo.json.parser.DocumentParser;

/**
 * Checks that a text is one document in mongo shell JSON.
 */
public class JsonValidator {

    /** True when the text parses; otherwise the exception tells where it fails. */
    public boolean validateJson(String text) throws JsonValidationException {
        // Parsing is strict, so text after the document also fails. The method never returns
        // false.
        new DocumentParser().parse(text, false);
        return true;
    }
}

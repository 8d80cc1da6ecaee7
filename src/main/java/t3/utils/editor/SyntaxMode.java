package t3.utils.editor;

import java.util.List;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * The language of an editor: how its text is split into comments, strings and code, and which
 * words are highlighted and offered for completion.
 */
public enum SyntaxMode {
    /** Mongo shell JavaScript and JSON documents. */
    JAVA_JSON("//", List.of("break", "case", "catch", "const", "continue", "default", "delete",
            "do", "else", "false", "finally", "for", "function", "if", "in", "instanceof", "let",
            "new", "null", "return", "switch", "this", "throw", "true", "try", "typeof",
            "undefined", "var", "while", "db", "print", "printjson", "use", "ObjectId", "ISODate",
            "NumberLong", "NumberInt", "NumberDecimal", "Timestamp", "BinData", "UUID")),
    /** The raw output of the mongo shell. */
    MEGASHELL(null, List.of("true", "false", "null", "ObjectId", "ISODate", "NumberLong",
            "NumberInt", "NumberDecimal", "Timestamp", "BinData", "UUID")),
    /** SQL queries. */
    SQL("--", List.of("select", "from", "where", "and", "or", "not", "in", "like", "is",
            "null", "join", "left", "right", "inner", "outer", "on", "group", "by", "order",
            "having", "limit", "offset", "as", "distinct", "insert", "into", "values", "update",
            "set", "delete", "create", "table", "drop", "alter", "union", "case", "when", "then",
            "else", "end", "asc", "desc"));

    /**
     * The prefix of a line comment; null means the language has none.
     */
    final String lineComment;
    /**
     * Lower case for SQL, whose keywords match any case; the others match exactly as written.
     */
    final List<String> keywords;

    SyntaxMode(String lineComment, List<String> keywords) {
        this.lineComment = lineComment;
        this.keywords = keywords;
    }

    /** True when keywords match regardless of case. */
    boolean ignoresCase() {
        // Only SQL ignores case; every other mode matches keywords exactly.
        return this == SQL;
    }

    /** A new scanner that splits a document of this language into partitions. */
    public IPartitionTokenScanner newPartitionScannerInstance() {
        // A fresh scanner on each call, for this mode.
        return new CodePartitionScanner(this);
    }

    /**
     * A new viewer configuration for this language; without a processor, completion offers the
     * language's keywords and the document's words.
     */
    public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor,
            StyledTextEditor editor, int tabWidth) {
        // The editor argument is not handed on; only the mode, processor and tab width are.
        return new CodeViewerConfiguration(this, processor, tabWidth);
    }
}

package t3.utils.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits a document into comment, string and code partitions for one syntax mode.
 */
class CodePartitionScanner extends RuleBasedPartitionScanner {

    CodePartitionScanner(SyntaxMode mode) {
        Token lineComment = new Token(PartitionTypes.LINE_COMMENT);
        Token blockComment = new Token(PartitionTypes.BLOCK_COMMENT);
        Token string = new Token(PartitionTypes.STRING);
        List<IPredicateRule> rules = new ArrayList<>();
        // A mode with no line-comment marker, such as MEGASHELL, gets neither line nor block
        // comment partitions.
        if (mode.lineComment != null) {
            rules.add(new EndOfLineRule(mode.lineComment, lineComment));
            // Escape character 0 means no escape. The true flag lets an unclosed block comment
            // still match up to the end of the document.
            rules.add(new MultiLineRule("/*", "*/", blockComment, (char) 0, true));
        }
        rules.add(new SingleLineRule("\"", "\"", string, '\\'));
        // In SQL mode a backslash does not escape inside single quotes; other modes treat it as an
        // escape.
        rules.add(new SingleLineRule("'", "'", string, mode == SyntaxMode.SQL ? (char) 0 : '\\'));
        setPredicateRules(rules.toArray(new IPredicateRule[0]));
    }
}

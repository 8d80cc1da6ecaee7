package t3.utils.shell.output;

import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.RuleContext;
import org.eclipse.swt.graphics.Point;

import t3.utils.mongo.parser.tree.SourceElement;

/**
 * A span within the command source text.
 * Indicates the beginning and end indexes of the text covered by the source elements.
 */
public class CommandSpan
{
    /**
     * Both indexes are inclusive positions in sourceText.
     */
    public int startIndex;
    public int endIndex;

    private final List<SourceElement> sourceElements;
    private final String sourceText;

    /**
     * Constructs a span covering the given source elements.
     *
     * @param sourceElements Cannot be empty.
     * @param sourceText The full text from which the source elements came.
     */
    public CommandSpan(List<SourceElement> sourceElements, String sourceText)
    {
        if (sourceElements.isEmpty())
        {
            throw new RuntimeException("Command span requires at least one source element to be created.");
        }

        this.sourceElements = sourceElements;
        this.sourceText     = sourceText;

        // The span runs from the earliest start to the latest stop among all elements.
        int startIdx = Integer.MAX_VALUE;
        int endIdx   = Integer.MIN_VALUE;
        for (SourceElement element : sourceElements)
        {
            // An element without a start token counts as starting at 0. One without a stop token
            // counts as reaching the last character.
            startIdx = Math.min((element.getStart() == null) ? 0 : element.getStart().getStartIndex(), startIdx);
            endIdx   = Math.max((element.getStop()  == null) ? (sourceText.length() - 1) : element.getStop().getStopIndex(), endIdx);
        }

        this.startIndex = startIdx;
        this.endIndex   = endIdx;
    }

    public List<SourceElement> getSourceElements() {
        return sourceElements;
    }

    /** Whether the command's span overlaps the given location */
    public boolean overlaps(Point caretPosition) {
        // x and y are the selection start and end. endIndex+1 lets a caret just after the last
        // character count as overlapping.
        return endIndex+1 >= caretPosition.x && startIndex <= caretPosition.y;
    }

    public boolean isFollowedByNewline(Point caretPos) {
        // Caret with no selection placed just after a newline that directly follows the span.
        // Example: endIndex 9, '\n' at 10, caret at 11.
        return caretPos.x == caretPos.y &&
               sourceText.length()>0 &&
               endIndex<sourceText.length()-1 &&
               endIndex+2 == caretPos.x &&
               sourceText.charAt(endIndex+1)=='\n';
    }

    @Override
    public String toString() {
        return "CommandSpan{" +
                "startIdxInclusive=" + startIndex +
                ", endIdxInclusive=" + endIndex +
                ", sourceElementContexts=" + sourceElements.stream().map(RuleContext::getText).collect(Collectors.toList()) +
                '}';
    }
}

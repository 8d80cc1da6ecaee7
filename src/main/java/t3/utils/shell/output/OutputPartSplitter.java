package t3.utils.shell.output;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import t3.utils.TextUtils;
import t3.utils.document.DocumentTree;
import t3.utils.document.DocumentArray;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.mongo.completion.ShellOutput;
import t3.utils.mongo.json.parser.DocumentParser;

/**
 * Splits raw shell text into runs of documents, arrays and plain text, keeping the order in which
 * they appear.
 */
public class OutputPartSplitter {
    /**
     * This method looks for specific patterns in the text and tries to create parts out of them.
     * It assumes that multiple parts are above one another in the output.
     */
    public static List<OutputPart> split(ShellOutput shellOutput, ShellCommand shellCommand) {
        // Null text yields a single text part holding null, so callers always receive at least one
        // part.
        if (shellOutput.getText() == null)
            return Lists.newArrayList(new TextPart(shellOutput.getText(), shellCommand, shellOutput));

        DocumentParser documentParser = new DocumentParser();
        Joiner     newlineJoiner     = Joiner.on('\n');

        List<OutputPart> outputParts     = new ArrayList<>();
        List<DocumentTree>  documentBuffer = new ArrayList<>();
        List<DocumentArray>  arrayBuffer    = new ArrayList<>();
        List<String>     textBuffer     = new ArrayList<>();

        boolean isLastLineAnObjectPart = false;
        boolean isLastLineAnArrayPart = false;
        boolean isLastLineAText = false;

        // Accepts both LF and CRLF line endings; a trailing newline produces a final empty line,
        // which becomes text.
        List<String> lines = Splitter.onPattern("\r?\n").splitToList(shellOutput.getText());

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);

            boolean isObjectLine = false;
            boolean isArrayLine = false;
            // Only a brace in column zero starts a document; indented braces stay text.
            if (line.startsWith("{")) {
                for (int j = i; j < lines.size(); j++) {
                    // Tries each later line ending in a brace as the closing one, so the shortest
                    // span that parses wins; if none parses the line falls through as text.
                    if (TextUtils.trimRight(lines.get(j)).endsWith("}")) {

                        String linesWithObject = newlineJoiner.join(lines.subList(i, j + 1));

                        DocumentTree doc = null;
                        try {
                            doc = documentParser.parse(linesWithObject, false);
                        } catch (JsonValidationException ignored) {
                            // It's ok for this to fail, we will just treat this as text.
                        }
                        if (doc != null) {
                            // Puts _id first in every parsed document.
                            doc.moveFieldToFront("_id");
                            documentBuffer.add(doc);
                            // We found a sequence we are interested in and we need to skip it:
                            i = j;
                            isObjectLine = true;
                            break;
                        }
                    }
                }
            } else if (line.startsWith("[")) {
                for (int j = i; j < lines.size(); j++) {
                    if (TextUtils.trimRight(lines.get(j)).endsWith("]")) {

                        String linesWithObject = newlineJoiner.join(lines.subList(i, j + 1));
                        // A top-level array is wrapped as the field result so the document parser
                        // can read it, then unwrapped below.
                        linesWithObject = "{result:" + linesWithObject + "}";

                        DocumentTree doc = null;
                        try {
                            doc = documentParser.parse(linesWithObject, false);
                        } catch (JsonValidationException ignored) {
                            // It's ok for this to fail, we will just treat this as text.
                        }
                        if (doc != null) {
                            doc.moveFieldToFront("_id");
                            // Clearing the field name leaves no trace of the synthetic result
                            // wrapper.
                            final DocumentArray result = (DocumentArray)doc.get("result");
                            result.setFieldName("");

                            arrayBuffer.add(result);
                            // We found a sequence we are interested in and we need to skip it:
                            i = j;
                            isArrayLine = true;
                            break;
                        }
                    }
                }
            }

            boolean isTextLine = !isObjectLine && !isArrayLine;
            if (isTextLine) {
                textBuffer.add(line);
            }

            // If the documentBuffer is not empty while not processing an object anymore, then flush the documentBuffer
            if (isLastLineAnObjectPart && !isObjectLine && !documentBuffer.isEmpty()) {
                outputParts.add(new StaticDocumentCollectionPart(documentBuffer, shellCommand, true, shellOutput));
                documentBuffer = new ArrayList<>();
            }

            // If the arrayBuffer is not empty while not processing an array anymore, then flush the arrayBuffer
            if (isLastLineAnArrayPart && !isArrayLine && !arrayBuffer.isEmpty()) {
                outputParts.addAll(arrayBuffer.stream()
                                              .map(array -> new StaticArrayCollectionPart(array, shellCommand, true, shellOutput))
                                              .collect(Collectors.toList()));
                arrayBuffer = new ArrayList<>();
            }

            // If the textBuffer is not empty while not processing text anymore, then flush the textBuffer
            if (isLastLineAText && !isTextLine && !textBuffer.isEmpty()) {
                // Text part joins the buffered lines back together; consecutive text lines become
                // one part.
                outputParts.add(new TextPart(TextUtils.joinLines(textBuffer), shellCommand, shellOutput));
                textBuffer = new ArrayList<>();
            }

            isLastLineAnObjectPart = isObjectLine;
            isLastLineAnArrayPart = isArrayLine;
            isLastLineAText = isTextLine;
        }

        // If the documentBuffer is not empty and we have reached the end of the lines, then flush the documentBuffer
        if (!documentBuffer.isEmpty()) {
            outputParts.add(new StaticDocumentCollectionPart(documentBuffer, shellCommand, true, shellOutput));
        }

        if (!arrayBuffer.isEmpty()) {
            outputParts.addAll(arrayBuffer.stream()
                                          .map(array -> new StaticArrayCollectionPart(array, shellCommand, true, shellOutput))
                                          .collect(Collectors.toList()));
        }

        // If the textBuffer is not empty and we have reached the end of the lines, then flush the textBuffer
        if (!textBuffer.isEmpty()) {
            outputParts.add(new TextPart(TextUtils.joinLines(textBuffer), shellCommand, shellOutput));
        }

        return outputParts;
    }
}

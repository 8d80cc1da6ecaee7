/*
 * Output part titled "Text" that carries plain text which was not parsed as documents or arrays;
 * the constructor always flags it as possibly having changed the connection status.
 */
package t3.utils.shell.output;

import t3.utils.mongo.completion.ShellOutput;

public class TextPart extends OutputPart {
    private final String processText;

    public TextPart(String processText, ShellCommand command, ShellOutput shellOutput) {
        super("Text", command, true, shellOutput);
        // May be null, because the splitter wraps a shell output with null text in a single
        // TextPart.
        this.processText = processText;
    }

    public String getProcessText() {
        return processText;
    }

    @Override
    public String toString() {
        return "IntelliShellProcessText{" +
                           "processText='" + processText + '\'' +
                           "} " + super.toString();
    }
}

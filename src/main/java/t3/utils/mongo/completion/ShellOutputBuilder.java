package t3.utils.mongo.completion;

import java.util.ArrayList;
import java.util.List;

/** Joins the outputs of the shell's start-up steps into the one output shown when it starts. */
class ShellOutputBuilder {
    private final List<ShellOutput> outputs = new ArrayList<>();

    void add(ShellOutput output) {
        outputs.add(output);
    }

    /** The texts in order; the last status seen; complete when any step ended the shell. */
    ShellOutput build() {
        // With no outputs added, the result is empty text, 0 lines, a null status and not
        // complete.
        StringBuilder text = new StringBuilder();
        int lines = 0;
        ShellStatus status = null;
        boolean complete = false;
        for (ShellOutput output : outputs) {
            // Texts are joined with no separator, and a null text counts as empty.
            text.append(output.getText() == null ? "" : output.getText());
            lines += output.getLineCount();
            // A step without status keeps the status of an earlier step.
            status = output.getStatus() != null ? output.getStatus() : status;
            complete |= output.isComplete();
        }
        return new ShellOutput(text.toString(), lines, status, complete);
    }
}

/*
 * Output part titled "Array" that holds one parsed document array; the splitter creates one such
 * part for each array block it finds, flagging each as possibly changing the connection status.
 */
package t3.utils.shell.output;

import t3.utils.document.DocumentArray;
import t3.utils.mongo.completion.ShellOutput;

public class StaticArrayCollectionPart extends OutputPart {
    private final DocumentArray arrayField;

    /**
     * The array is stored by reference, and the splitter has already cleared its field name.
     */
    public StaticArrayCollectionPart(DocumentArray arrayField, ShellCommand command, boolean mayHaveChangedConnectionStatus, ShellOutput shellOutput) {
        super("Array", command, mayHaveChangedConnectionStatus, shellOutput);
        this.arrayField = arrayField;
    }

    public DocumentArray getArrayField() {
        return arrayField;
    }

    @Override
    public String toString() {
        return "IntelliShellStaticArrayCollection{" +
                           "arrayField=" + arrayField +
                           "} " + super.toString();
    }
}

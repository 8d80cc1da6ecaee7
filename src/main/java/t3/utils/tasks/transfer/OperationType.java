/*
 * Lists the transfer kinds; toString returns the title, so printing EXPORT shows "Export".
 */
package t3.utils.tasks.transfer;

/**
 * The kind of a document transfer.
 */
public enum OperationType
{
    IMPORT("Import"), EXPORT("Export"), COPY("Copy");

    private final String title;

    OperationType(String title)
    {
        this.title = title;
    }

    @Override
    public String toString()
    {
        return title;
    }
}

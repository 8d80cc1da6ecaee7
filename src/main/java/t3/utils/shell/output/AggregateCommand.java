package t3.utils.shell.output;

/**
 * An aggregate command pulled out of a shell request.
 *
 */
public class AggregateCommand extends PulledOutCommandPart
{
    /**
     * Creates an instance.
     *
     * @param queryBuilder Creates the collection query.
     * @param originalText The original text for the command.
     * @param originalCommand The request that produced this query command.
     * @param batchSize The batch size.
     */
    public AggregateCommand(CollectionQueryCreator queryBuilder,
            String originalText,
            ShellRequest originalCommand,
            int batchSize)
    {
        // Adds no state. Its type alone makes CommandRunner run it through the driver until the
        // runner is invalidated.
        super(queryBuilder, originalText, originalCommand, batchSize);
    }

    @Override
    public String toString() {
        return
                "IntelliShellAggregateCommand{" +
                "} " + super.toString();
    }
}

package t3.utils.shell.output;

/**
 * A find statement pulled out of the script: its documents are queried through the driver and
 * shown in a documents view instead of being printed by the shell.
 */
public class LiveCollectionCommand extends PulledOutCommandPart {
    public LiveCollectionCommand(CollectionQueryCreator queryCreator, String text, ShellRequest request, int batchSize) {
        // CommandSplitter creates this with batch size 1 for each pulled-out find.
        super(queryCreator, text, request, batchSize);
    }
}

package t3.utils.export.formatoptions;

import java.util.List;
import java.util.Optional;

import t3.tools.ToolCommand;
import t3.tools.ToolFlag;

/**
 * What a BSON dump covers and where it goes, read from the dump's tool options: no database means
 * all databases, a database without a collection one database, both one collection.
 */
public class DumpOptions {

    private final ToolCommand command;

    public DumpOptions(ToolCommand command) {
        this.command = command;
    }

    public boolean isArchive() {
        return command.hasFlag(ToolFlag.ARCHIVE);
    }

    /** The option's value (a PathValue for file options), or the option itself for a switch. */
    public Optional<Object> getOption(ToolFlag flag) {
        // An absent flag gives an empty Optional. A switch has no value, so the Optional holds the
        // option object itself.
        return command.getOption(flag).map(o -> o.value() != null ? o.value() : o);
    }

    public boolean isAllDatabases() {
        return !command.hasFlag(ToolFlag.DB);
    }

    /**
     * The three cases are exclusive. A DB flag together with a COLLECTION flag is neither all
     * databases nor a single database: it is one collection.
     */
    public boolean isSingleDatabase() {
        return command.hasFlag(ToolFlag.DB) && !command.hasFlag(ToolFlag.COLLECTION);
    }

    public String getDatabaseName() {
        return command.getValue(ToolFlag.DB);
    }

    public String getCollectionName() {
        return command.getValue(ToolFlag.COLLECTION);
    }

    /** The options passed on to the tool. */
    public List<ToolCommand.Option> getToolOptions() {
        return command.getOptions();
    }
}

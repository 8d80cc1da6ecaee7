package t3.tools;

import java.io.File;

import t3.utils.PathValue;
import t3.utils.connman.ConnectionSettings;
import t3.utils.settings.SettingsStore;

/**
 * Where a mongo tool is found and how its options are made. The folder holding the tools is the
 * setting mongo.tools.dir (empty: the tools are looked up on the PATH).
 */
public class ToolContext {

    /**
     * The tool's bare executable name, such as "mongodump"; getExecutable may prefix it with the
     * configured folder.
     */
    private final String tool;

    public ToolContext(String tool) {
        this.tool = tool;
    }

    /** The context of mongodump, the tool that dumps the connection's data. */
    public static ToolContext forConnection(ConnectionSettings cs) {
        return new ToolContext("mongodump");
    }

    /** The tool's executable: mongo.tools.dir/tool, or the bare name. */
    public String getExecutable() {
        // An empty mongo.tools.dir adds no folder, so the operating system looks the bare name up
        // on the PATH.
        String dir = SettingsStore.getInstance().get("mongo.tools.dir", "");
        return dir.isEmpty() ? tool : new File(dir, tool).getPath();
    }

    /** A new command for the tool on the given connection's host and port. */
    public ToolCommand createCommand(ConnectionSettings cs) {
        return new ToolCommand(getExecutable())
            .add(createOption(ToolFlag.HOST, cs.getHost()))
            .add(createOption(ToolFlag.PORT, String.valueOf(cs.getPort())));
    }

    /** An option; the values of file options (out, archive, query file, dir) become PathValues. */
    public ToolCommand.Option createOption(ToolFlag flag, String value) {
        // Only these four flags carry file system paths. Their values are wrapped so a path can be
        // told from plain text. A null value stays null instead of becoming a PathValue.
        boolean path = flag == ToolFlag.OUT || flag == ToolFlag.ARCHIVE || flag == ToolFlag.QUERY_FILE
            || flag == ToolFlag.DIR;
        return new ToolCommand.Option(flag, path && value != null ? new PathValue(value) : value);
    }

    /** A setting for the tool runs; Boolean settings default to false. */
    public Object getSetting(String key, Class<?> type) {
        // Boolean settings never return null: a missing key reads as false. Any other type gets
        // the stored value or null.
        if (type == Boolean.class) {
            return SettingsStore.getInstance().getBoolean(key, false);
        }
        return SettingsStore.getInstance().get(key, null);
    }
}

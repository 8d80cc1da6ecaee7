package t3.utils;

/**
 * A name known to the mongo shell (a variable, database, collection or field) with its kind and,
 * for simple variables, its value; content assist offers these.
 */
public class ShellEnvEntry {
    private final String name;
    private final String type;
    private final String value;

    public ShellEnvEntry(String name, String type) {
        // An entry without a value gets "" rather than null.
        this(name, type, "");
    }

    public ShellEnvEntry(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example "x:number"; the value is not included.
        return name + ":" + type;
    }
}

package t3.dataman.mongodb.valuerange;

/**
 * The host a value editor belongs to (e.g. the query fields panel).
 */
public interface EditorOwner
{
}

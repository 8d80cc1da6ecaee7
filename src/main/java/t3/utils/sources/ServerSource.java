package t3.utils.sources;

/**
 * The configuration result views are built with (the application's preferences).
 */
public interface ServerSource
{
}

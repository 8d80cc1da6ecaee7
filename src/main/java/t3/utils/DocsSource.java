package t3.utils;

/**
 * Where a view's static documents come from (e.g. the shell that printed them).
 */
public interface DocsSource
{
}

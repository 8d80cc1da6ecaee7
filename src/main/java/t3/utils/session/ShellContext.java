package t3.utils.session;

/**
 * The host of a shell's result views (the main window's results area).
 */
public interface ShellContext
{
}

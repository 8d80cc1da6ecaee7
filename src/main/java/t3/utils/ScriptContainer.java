package t3.utils;

/** A tab that runs its script on request (the main window's Run action). */
public interface ScriptContainer {
    void runScript();
}

package t3.utils;

/** An editor whose script can be opened from and saved to a file. */
public interface ScriptDocument {
    String getFilePath();

    void setFilePath(String filePath);

    /**
     * Tracked apart from isDirty; the interface sets no relation between the two flags.
     */
    boolean isModified();

    void setModified(boolean modified);

    /** True when the script has unsaved changes. */
    boolean isDirty();

    void setDirty(boolean dirty);

    /** Tells the user about a failed open or save. */
    void showError(String userErrorMessage, Exception cause);

    /** False once the editor is gone. */
    boolean isAlive();

    /** Shows the file's content; false when the editor is gone. */
    boolean loadContent(String fileName, String content) throws Exception;

    /**
     * Failures are thrown to the caller, which can report them through showError.
     */
    String getEditorContent() throws Exception;

    /** Writes the content to the file; false when the editor is gone. */
    boolean saveContent(String fileName, String contents) throws Exception;

    void logOpenedFile(String scriptName);
}

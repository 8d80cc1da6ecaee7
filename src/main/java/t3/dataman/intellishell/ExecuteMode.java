package t3.dataman.intellishell;

/**
 * The way in which the contents of the editor are executed.
 */
enum ExecuteMode {
    
    /**
     * Run the whole editor, the statement at the cursor, or the selected text.
     */
    EXECUTE_SCRIPT, EXECUTE_AT_CURSOR, EXECUTE_SELECTION;
    
} // ExecuteMode

package t3.dataman.mongodb.valuerange;

/**
 * Callback interface which is implemented by the host of a value editor.
 */
public interface ValueRangeCallbacks 
{
	/**
	 * Method, which is called, if "enter" was pressed.
	 */
	void onEnter();

	/**
	 * The reset method could be overwritten in classes implementing the callbacks interface.
	 */
	default void onReset() {}

	/**
	 * Method, which is called, if the input value has been changed.
	 */
	void onValueChanged();
    
    /**
     * Method, which is called, if the editor wants to close.
     */
    void onClose();
    
    /**
     * Method, which is called, if the input editor was activated/deactivated.
     *
     * @param active the active
     */
    void setActive(boolean active);

	/**
	 * Asked by the editor whether the current input is acceptable.
	 */
	boolean isValid();

	/**
	 * Choices offered to the user, for example in a ValidatedCombo.
	 */
	String[] getOptions();
}

package app.utils.docsview;

/**
 * Which entries a documents view's context menu gets (copy, edit); see DocsView.buildMenu.
 */
public class DocsMenuBuilder
{
    /**
     * Both are on by default, and DocsView's constructor passes a default builder. With edit off,
     * buildMenu stops after "Copy Document".
     */
    private boolean showCopy = true;
    private boolean showEdit = true;

    /** Sets the show copy. */
    public void setShowCopy(boolean showCopy)
    {
        this.showCopy = showCopy;
    }

    /** Sets the show edit. */
    public void setShowEdit(boolean showEdit)
    {
        this.showEdit = showEdit;
    }

    /** Whether show copy. */
    public boolean isShowCopy()
    {
        return showCopy;
    }

    /** Whether show edit. */
    public boolean isShowEdit()
    {
        return showEdit;
    }
}

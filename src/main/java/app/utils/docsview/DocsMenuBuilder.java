package app.utils.docsview;

/**
 * Which entries a documents view's context menu gets (copy, edit); see DocsView.buildMenu.
 */
public class DocsMenuBuilder
{
    private boolean showCopy = true;
    private boolean showEdit = true;

    public void setShowCopy(boolean showCopy)
    {
        this.showCopy = showCopy;
    }

    public void setShowEdit(boolean showEdit)
    {
        this.showEdit = showEdit;
    }

    public boolean isShowCopy()
    {
        return showCopy;
    }

    public boolean isShowEdit()
    {
        return showEdit;
    }
}

package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;

import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

/**
 * The results view of a shell's text output, belonging to a results area.
 */
public class TextDocsView extends DocsView
{
    /**
     * The results area this view belongs to, fixed at construction.
     */
    protected final Composite results;

    /** Creates the text docs view. */
    public TextDocsView(Composite parent, ShellContext context, ServerSource source, Composite results)
    {
        super(parent, context, source);
        this.results = results;
    }
}

package app.utils.docsview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import t3.utils.DocsSource;
import t3.utils.document.DocumentTree;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

/**
 * A view of documents that are not re-read from a collection (e.g. printed by the shell).
 */
public class SourceDocsView extends DocsView
{
    protected final DocsSource docsSource;

    /** Creates the source docs view. */
    public SourceDocsView(Composite parent, ShellContext context, ServerSource source, DocsSource docsSource)
    {
        super(parent, context, source);
        this.docsSource = docsSource;
    }

    /** Shows the documents, titled (n), and how long they took. */
    public void load(List<DocumentTree> docs, Duration duration)
    {
        // Copied, so later changes to the view's list leave the caller's list alone.
        documents = new ArrayList<>(docs);
        int i = 0;
        for (DocumentTree d : documents) {
            // Only unnamed documents get a title, and only they are counted, so the third unnamed
            // one is "(3)" wherever it stands.
            if (d.getName().isEmpty()) {
                d.setTitle("(" + (++i) + ")");
            }
        }
        render();
        setDuration(duration);
    }
}

package t3.utils.docsview.controllers;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import com.mongodb.client.MongoCursor;

import app.utils.docsview.DocsMenuBuilder;
import app.utils.docsview.DocsView;
import t3.utils.connman.Connection;
import t3.utils.document.DocumentTree;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.IdFormatter;
import t3.utils.query.model.MongoQueryBuilder;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

/**
 * A results view over a live cursor (e.g. of an aggregation): shows its documents a page at a
 * time; "More" reads the next page. The cursor is closed with the view.
 */
public class CursorDocsView extends DocsView
{
    /**
     * Documents read per page, both on opening and on each "More".
     */
    private static final int PAGE = 50;

    protected final MongoQueryBuilder query;
    private final MongoCursor<Document> cursor;
    private Connection connection;
    private final IdFormatter ids = new IdFormatter();

    /** Creates the cursor view. */
    @SuppressWarnings("unchecked")
    public CursorDocsView(Composite parent, MongoQueryBuilder query, MongoCursor cursor, ShellContext context,
        ServerSource source, Runnable onClose)
    {
        super(parent, context, source);
        this.query = query;
        this.cursor = cursor;
        // Disposing the view is what closes the cursor. onClose runs after the close and may be
        // null.
        addListener(SWT.Dispose, e -> {
            cursor.close();
            if (onClose != null) {
                onClose.run();
            }
        });
        // The first page is read while the view is being built, so it opens with documents shown.
        readPage();
    }

    @Override
    protected void buildMenu(Menu menu, DocsMenuBuilder builder)
    {
        super.buildMenu(menu, builder);
        org.eclipse.swt.widgets.MenuItem more = new org.eclipse.swt.widgets.MenuItem(menu, SWT.PUSH);
        more.setText("More");
        // Each click reads one more page. At the end of the cursor it adds nothing and only
        // redraws.
        more.addListener(SWT.Selection, e -> readPage());
    }

    /** Reads the next page of the cursor into the view. */
    public void readPage()
    {
        List<DocumentTree> page = new ArrayList<>();
        // Stops after PAGE documents or when the cursor runs out. An empty cursor gives an empty
        // page and still renders.
        while (page.size() < PAGE && cursor.hasNext()) {
            DocumentTree d = DocumentConverter.toDocument(cursor.next());
            // Numbers count from 1 across pages: with 50 already shown and 3 read on this page,
            // the next title is (54).
            d.setTitle("(" + (documents.size() + page.size() + 1) + ") {_id : " + ids.format(d.getId()) + "}");
            page.add(d);
        }
        documents.addAll(page);
        render();
        // hasNext is asked after the page is read, so "more available" shows only when another
        // document exists.
        setStatus(documents.size() + " documents" + (cursor.hasNext() ? ", more available" : ""));
    }

    /** The connection the cursor runs on. */
    public void setConnection(Connection connection)
    {
        this.connection = connection;
    }

    /** The connection. */
    public Connection getConnection()
    {
        return connection;
    }

    /** A cursor cannot be re-run: shows what was read. */
    @Override
    public void refresh()
    {
        // Only redraws: reading again would consume the cursor further.
        render();
    }
}

/*
 * A wizard page that shows a spinner while a daemon thread reads the clipboard. The thread parses
 * the text as an aggregation or a find query, depending on the source type captured when parsing
 * starts. On success the query goes into the shared state, and on the UI thread the matching query
 * page is reloaded and shown. On failure the clipboard error page is shown. Each run stamps its
 * start time into a volatile field so that only the newest run may switch pages. startParsing()
 * must follow createPageContent(), because it starts the spinner built there.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.listeners.query.parser.MongoQueryParser;
import t3.utils.DaemonThread;
import t3.utils.export.ClipboardAccess;
import t3.utils.export.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.model.QuerySource;
import t3.utils.gui.Spinner;
import t3.utils.gui.SpinnerSize;
import t3.utils.gui.Spinners;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.parsing.FindQueryParser;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.MongoQueryBuilder;

public class ClipboardLoadingPage extends BaseWizardPage {

    protected ExportWizardState wizardData;
    /**
     * A snapshot of the state's source type, taken by startParsing and read by the worker after
     * its wait.
     */
    private QuerySource sourceType;
    private Spinner spinner;
    /**
     * The start time of the newest run, or -1 before any run. It is volatile so that workers and
     * the UI thread see the latest value. Results whose own start time differs are dropped.
     */
    private volatile long parseStartTime = -1;

    public ClipboardLoadingPage(ExportWizardState wizardData) {
        super("clipboard_loading_page");
        setTitle("Reading from clipboard");
        setDescription("DataDesk is reading the contents of your clipboard");
        this.wizardData = wizardData;
    }

    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

        createHeader(parent, getTitle(), getDescription());

        final Composite contentArea = new Composite(parent, SWT.NONE);
        contentArea.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        contentArea.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());

        buildLayout(contentArea);
    }

    private void buildLayout(Composite parent) {

        Composite spinnerContainer = new Composite(parent, SWT.NONE);
        spinnerContainer.setLayout(GridLayoutBuilder.create().spacing(20, 8).marginSize(0, 0).build());
        spinnerContainer.setLayoutData(
            GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        Composite spinnerParent = new Composite(spinnerContainer, SWT.NONE);
        spinnerParent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        spinnerParent.setLayoutData(
            GridDataBuilder.create().grab(true, true).alignment(SWT.CENTER, SWT.BOTTOM).build());

        spinner = Spinners.create(spinnerParent, SWT.NONE).size(SpinnerSize.Spinner32x32);
        spinnerParent.layout();

        Composite textArea = new Composite(parent, SWT.NONE);
        textArea.setLayout(GridLayoutBuilder.create().spacing(0, 0).marginSize(0, 0).build());
        textArea.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label scanning = new Label(textArea, SWT.NONE);
        scanning.setText("Scanning clipboard content");
        scanning.setLayoutData(
            GridDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.TOP).build());

        Label wait = new Label(textArea, SWT.NONE);
        wait.setText("Please wait...");
        wait.setLayoutData(
            GridDataBuilder.create().grab(true, true).alignment(SWT.CENTER, SWT.TOP).build());

        setControl(parent);
    }

    public void startParsing() {

        sourceType = wizardData.sourceType;
        spinner.start();

        new DaemonThread(() -> {

            final long startTime = System.currentTimeMillis();
            // Example: a run started at 5000 writes 5000. If another run starts at 5300, the first
            // run's success or failure no longer matches and changes nothing.
            parseStartTime = startTime;

            String clipText = ClipboardAccess.getInstance().getText();

            // If reading took 200 ms, the thread sleeps 800 ms more; an interrupt just ends the
            // wait early.
            long duration = System.currentTimeMillis() - startTime;

            // keep the spinner visible for at least one second
            if(duration < 1000) {
                try {
                    Thread.sleep(1000 - duration);
                } catch (InterruptedException e) {
                }
            }

            try {

                // A non-null source type other than the two query kinds matches no case, so no
                // page is shown and the spinner keeps turning.
                switch (sourceType) {
                    case AGGREGATE_QUERY: {
                        MongoQueryBuilder query = new MongoQueryParser(clipText).parse();
                        if (query == null) {
                            // A null parse result is turned into an exception so it follows the
                            // same error path as a parser failure.
                            throw new Exception();
                        }

                        wizardData.query = query;

                        showResult(startTime, () -> {
                            // The page names looked up here must match the names the query pages
                            // pass to their constructors.
                            AggregateQueryPage page = (AggregateQueryPage) getWizard().getPage("aggregate_query_page");
                            page.reload();
                            getContainer().showPage(page);
                        });

                        break;
                    }
                    case FIND_QUERY: {
                        FindQuery query = FindQueryParser.parse(clipText);
                        if (query == null) {
                            throw new Exception();
                        }

                        wizardData.findQuery = query;

                        showResult(startTime, () -> {
                            FindQueryPage page = (FindQueryPage) getWizard().getPage("find_query_page");
                            page.reload();
                            getContainer().showPage(page);
                        });

                        break;
                    }
                }

            } catch (Exception e) {
                // a newer parse has started; its outcome wins
                if (parseStartTime != startTime) {
                    return;
                }

                // Page switching touches widgets, so it runs on the UI thread. It is skipped if
                // the control is disposed or the user has moved to another page.
                DialogSizes.runOnUiThread(() -> {
                    if (!getControl().isDisposed() && isCurrentPage()) {
                        spinner.stop();
                        wizardData.parsed = false;
                        getContainer().showPage(getWizard().getPage("clipboard_error_page"));
                    }
                });
            }
        }, "ClipboardLoadingPage::parse").start();
    }

    /**
     * Success path shared by both query kinds. On the UI thread it checks again that this run is
     * still the newest, because a newer run may start between scheduling and execution. It also
     * checks that the page is still current. It then marks the state parsed and quick export
     * before the page switch.
     */
    private void showResult(long startTime, Runnable showPage) {
        DialogSizes.runOnUiThread(() -> {

            if (parseStartTime != startTime) {
                return;
            }

            if (!getControl().isDisposed() && isCurrentPage()) {
                spinner.stop();
                wizardData.parsed = true;

                wizardData.quickExport = true;

                showPage.run();
            }
        });
    }

    @Override
    public boolean performCancel() {

        // The spinner is null if the page content was never built.
        if (spinner != null) {
            spinner.stop();
        }

        return super.performCancel();
    }

    @Override
    public boolean canFlipToNextPage() {
        // Next stays disabled; the page is left only through the switch made by a parse result.
        return false;
    }
}

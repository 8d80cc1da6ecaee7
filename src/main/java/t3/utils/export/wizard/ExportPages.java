package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.export.ExportRunner;
import t3.utils.export.ui.wizard.page.StartPage;
import t3.utils.export.wizard.page.AggregateQueryPage;
import t3.utils.export.wizard.page.ClipboardErrorPage;
import t3.utils.export.wizard.page.ClipboardLoadingPage;
import t3.utils.export.wizard.page.ConnectionTreePage;
import t3.utils.export.wizard.page.FindQueryPage;
import t3.utils.export.wizard.page.LastPage;
import t3.utils.export.wizard.page.NavigablePage;
import t3.utils.export.wizard.pages.format.ExportFormat;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * The export wizard for one format: the start page (source kind), the source pages (connection
 * tree, or a query read from the clipboard with its loading and error pages), the output page and,
 * for a copy, the target collection page. Finishing runs the export units.
 */
public class ExportPages extends Wizard {

    public final ExportWizardState state = new ExportWizardState();

    IWizardPage startPage;
    NavigablePage queryPage;
    LastPage collectionPage;
    ConnectionTreePage connectionTreePage;
    AggregateQueryPage aggregateQueryPage;
    FindQueryPage findQueryPage;
    ClipboardLoadingPage clipboardLoadingPage;

    /** A wizard whose format is chosen on its start page (quick export). */
    public ExportPages() {
        setWindowTitle("Export");
        // Shows Previous and Next whatever the page count.
        setForcePreviousAndNextButtons(true);
    }

    /** A wizard for the given format. */
    public ExportPages(ExportFormat format) {
        // Runs the no-argument constructor first for the title and buttons.
        this();
        state.format = format;
    }

    protected void registerPage(IWizardPage page) {
        // The first registered page is the start page that getNextPage routes from.
        if (startPage == null) {
            startPage = page;
        }
        addPage(page);
    }

    @Override
    public void addPages() {
        registerPage(new StartPage(state));
        // These pages get the format as it stands when pages are added; a later start page choice
        // reaches them only through state.
        registerPage(connectionTreePage = new ConnectionTreePage(state, state.format));
        registerPage(clipboardLoadingPage = new ClipboardLoadingPage(state));
        registerPage(aggregateQueryPage = new AggregateQueryPage(state, state.format));
        registerPage(findQueryPage = new FindQueryPage(state));
        registerPage(new ClipboardErrorPage());
        registerPage(queryPage = new SourceSelectionPage(this, state));
        registerPage(collectionPage = new ExportSummaryPage(this, state));
    }

    /** Routes from the start page by source kind, and from each source page to the output page. */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == startPage) {
            // Without the source pages (a subclass registering others), the start page leads
            // straight to the output page.
            if (connectionTreePage == null) {
                return queryPage;
            }
            switch (state.sourceType) {
                case CONNECTION_TREE_ITEM:
                    return connectionTreePage;
                // Both clipboard kinds go to the loading page first.
                default:
                    return clipboardLoadingPage;
            }
        }
        if (page == connectionTreePage || page == aggregateQueryPage || page == findQueryPage) {
            return queryPage;
        }
        // Every other page gets no next page from here.
        return null;
    }

    @Override
    public boolean canFinish() {
        // Both pages report complete only while shown, so Finish is enabled only on the page that
        // ends the chosen format.
        return state.format == ExportFormat.COLLECTION ? collectionPage.isPageComplete() : queryPage.isPageComplete();
    }

    @Override
    public boolean performFinish() {
        try {
            // Unit creation can read whole sources (rescan), so its failures land in the catch
            // too.
            ExportRunner.run(state.createUnits(), "_");
            return true;
        } catch (Exception e) {
            Logger.error(e, "Export failed");
            DialogUtils.showError(getShell(), "Export", e.getMessage());
            // false keeps the dialog open after the error is shown.
            return false;
        }
    }

    /** Opens the wizard. */
    public int open(Shell shell) {
        return createDialog(shell).open();
    }

    /** The wizard's dialog; the clipboard is read when its loading page shows. */
    public WizardDialog createDialog(Shell shell) {
        // The dialog's banner art and the wizard's page image are SVG, which SWT cannot load here:
        // a blank image stands in.
        ImageRegistry images = JFaceResources.getImageRegistry();
        // ImageRegistry.put throws for a key already in use, so the old entry is removed first.
        images.remove(TitleAreaDialog.DLG_IMG_TITLE_BANNER);
        // A 1x1 image with depth 1 and a one-colour white palette.
        images.put(TitleAreaDialog.DLG_IMG_TITLE_BANNER, ImageDescriptor.createFromImageDataProvider(
            zoom -> new ImageData(1, 1, 1, new PaletteData(new RGB(255, 255, 255)))));
        // The same blank image serves as every page's default image.
        setDefaultPageImageDescriptor(images.getDescriptor(TitleAreaDialog.DLG_IMG_TITLE_BANNER));
        WizardDialog dialog = new WizardDialog(shell, this) {
            @Override
            protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
                // Without the stop button, whose art is SVG too.
                return new ProgressMonitorPart(composite, layout, false);
            }

            @Override
            protected org.eclipse.swt.graphics.Point getInitialSize() {
                // Fixed initial size of 760 by 600 pixels.
                return new org.eclipse.swt.graphics.Point(760, 600);
            }
        };
        dialog.addPageChangedListener(e -> {
            if (e.getSelectedPage() == clipboardLoadingPage) {
                // Runs on every change to the loading page, so going back and forward reads the
                // clipboard again.
                clipboardLoadingPage.startParsing();
            }
        });
        return dialog;
    }
}

package t3.dataman.intellishell;

import org.eclipse.swt.widgets.Composite;

import t3.utils.DocsSource;
import app.utils.docsview.SourceDocsView;
import t3.utils.export.ExportType;
import t3.utils.gui.FocusTarget;
import t3.utils.session.ShellContext;
import t3.utils.sources.ServerSource;

/**
 * Results tab over a DocsSource; activation sets focus and shows docs, export only hides docs, as
 * in the other results tabs.
 */
class ResultsDocsViewTabTwo extends SourceDocsView {
    
    final IntelliShellComposite owner;

    ResultsDocsViewTabTwo(IntelliShellComposite owner, Composite par, ShellContext c, ServerSource shellFactory, DocsSource s) {
        super(par, c, shellFactory, s);
        this.owner = owner;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        owner.focusArea = FocusTarget.RESULTS_TAB;
        owner.appWindow.showDocs(true, getShell());
    }

    @Override
    public void onExport(ExportType type) {
        owner.appWindow.hideDocs();
    }
} // ResultsDocsViewTabTwo

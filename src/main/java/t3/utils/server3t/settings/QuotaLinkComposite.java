/*
 * Shows a one-line link with how much Server 3T storage quota is left, followed by a "learn more"
 * anchor. Two sources update it: status events from Server3TManager, and changes to Server 3T
 * settings keys in SettingsStore. Both go through showQuota on the display thread. Both listeners
 * are removed when the widget is disposed. When Server 3T is disabled, no connection exists or the
 * quota is infinite, the link is blank.
 */
package t3.utils.server3t.settings;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.utils.Links;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.settings.SettingsListener;
import t3.utils.settings.SettingsStore;
import t3.utils.server3t.Server3TConnection;
import t3.utils.server3t.Server3TManager;
import t3.utils.server3t.Server3TStatus;

public class QuotaLinkComposite extends Composite
{
    private Link quotaLink;

    /**
     * Only changes the wording: "Server 3T quota" when true, plain "quota" otherwise.
     */
    private final boolean serverQuota;

    public QuotaLinkComposite(Composite parent, boolean serverQuota)
    {
        super(parent, SWT.NONE);
        this.serverQuota = serverQuota;
        buildLayout();

        // Listen for Server 3T updates.
        Consumer<Server3TStatus> listener = 
                (Server3TStatus info) -> getDisplay().asyncExec(() -> {
            if (SettingsStore.getInstance().isServer3TEnabled()) {
                showQuota(info);
            } else {
                showQuota(null);
            }
        });
        Server3TManager.getInstance().addStatusListener(listener);
        // Removing the listener on dispose stops the manager from calling into this widget after
        // it is gone.
        addDisposeListener(e -> 
            Server3TManager.getInstance().removeStatusListener(listener));

        // Listen for Server 3T settings updates.
        SettingsListener settingsListener = (List<String> keys) -> 
            DialogSizes.asyncExec(() -> {
                // Only Server 3T keys matter: "useServer3T" itself, or any key starting with
                // "server3t", such as a host or port change.
                if (keys.stream().anyMatch(
                        (key) -> key.equals("useServer3T") || 
                                key.startsWith("server3t"))) {
                    refreshQuota();
                }
            });
        SettingsStore.getInstance().addChangeListener(settingsListener);
        addDisposeListener(
                e -> SettingsStore.getInstance().removeChangeListener(settingsListener));

        // Fills the link at once from the current settings, without waiting for the first event.
        refreshQuota();
    }

    // ------------------------------------------------------------------------
    // Implementation
    // 

    private void buildLayout()
    {
        setLayoutData(
                GridDataBuilder.create().
                grab(false, true).
                align(SWT.FILL, SWT.CENTER).
                build());
        setLayout(
                GridLayoutBuilder.createCompact().
                margins(0, 0, Platform.isMac() ? 2 : 0, 0).
                build());

        this.quotaLink = new Link(this, SWT.NONE);
        quotaLink.setLayoutData(
                GridDataBuilder.create().
                grab(true, true).
                align(SWT.FILL, SWT.CENTER).
                build());
        // Clicking the "learn more" anchor opens its target; the quota text itself has no anchor.
        quotaLink.addSelectionListener(
                new LinkSelectionAdapter(this));
    }

    private void refreshQuota() {
        if (SettingsStore.getInstance().isServer3TEnabled()) {
            // Builds the same https host:port endpoint key that ServerConfigTab uses, so both
            // widgets look up the same connection.
            String endpoint = String.format("https://%s:%d",
                    SettingsStore.getInstance().getServer3THost(),
                    SettingsStore.getInstance().getServer3TPort());
            // An unknown endpoint gives a null connection, which becomes null here and blanks the
            // link.
            showQuota(Optional.ofNullable(Server3TManager.getInstance().getConnection(endpoint)).
                            map(Server3TConnection::getStatus).orElse(null));
        } else {
            showQuota(null);
        }
    }

    private void showQuota(@Nullable Server3TStatus info) {
        // Async tasks queued before disposal can still run afterwards, so this guard avoids
        // touching a disposed Link.
        if (quotaLink.isDisposed()) return;

        if (info == null || info.isQuotaInfinite()) {
            quotaLink.setText("");
        } else {
            // Clamps at zero. Example: a 10 GB quota with 12 GB used gives 0 instead of a negative
            // amount.
            long freeQuota = Math.max(0, 
                    info.getQuotaBytes() - info.getTotalBytes());
            quotaLink.setText(String.format("Remaining %s: %s of %s %s",
                    serverQuota ? "Server 3T quota" : "quota",
                    TextUtils.formatBytes(freeQuota),
                    TextUtils.formatBytes(info.getQuotaBytes()),
                    Links.WEBSITE.withSource("toolbar").withPage("faq").toAnchor("(learn more)")));
        }
        // Lays out the parent deeply because the text width can change from blank to a full
        // sentence.
        getParent().layout(true, true);
    }

}

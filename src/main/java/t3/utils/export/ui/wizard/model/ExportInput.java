package t3.utils.export.ui.wizard.model;

import java.util.List;
import java.util.UUID;

import t3.utils.export.items.ExportItem;

/**
 * What a quick export exports (e.g. a result view's query) and on which connection.
 */
public class ExportInput {

    private final List<ExportItem> items;
    private final UUID connectionId;

    /**
     * The list is kept as given, not copied; StartPage adds its items to the wizard's chosen
     * items.
     */
    public ExportInput(List<ExportItem> items, UUID connectionId) {
        this.items = items;
        this.connectionId = connectionId;
    }

    public List<ExportItem> getItems() {
        return items;
    }

    public UUID getConnectionId() {
        return connectionId;
    }
}

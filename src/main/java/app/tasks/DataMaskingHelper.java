package app.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.common.lic.License;
import t3.common.lic.LimitedLicense;
import t3.dataman.listeners.masking.core.model.MaskingMethod;
import t3.dataman.listeners.masking.core.model.MaskingTechniqueRegistry;
import t3.dataman.listeners.masking.core.model.MaskingTreeNode;
import t3.dataman.listeners.masking.core.model.MaskingUnit;
import t3.dataman.listeners.masking.core.model.MaskingUnitStats;
import t3.dataman.listeners.masking.core.model.techniques.HashTechnique;
import t3.dataman.listeners.masking.core.model.techniques.KeepOriginalTechnique;
import t3.dataman.listeners.masking.core.model.techniques.MaskPartiallyTechnique;
import t3.dataman.listeners.masking.core.model.techniques.NullifyTechnique;
import t3.dataman.listeners.masking.core.model.techniques.ObscureNumberTechnique;
import t3.dataman.listeners.masking.core.model.techniques.RandomizeDateTechnique;
import t3.dataman.listeners.masking.core.model.techniques.RandomizeNumberTechnique;
import t3.dataman.listeners.masking.core.model.techniques.RedactFieldTechnique;
import t3.dataman.listeners.masking.core.model.techniques.ReplaceTechnique;
import t3.dataman.listeners.masking.core.model.techniques.ShuffleTechnique;
import t3.dataman.listeners.masking.core.target.MaskingLocation;
import t3.dataman.listeners.schema.FormStyles;
import t3.dataman.listeners.schema.SchemaInferenceRunner;
import t3.utils.AppInfo;
import t3.utils.Links;
import t3.utils.connman.Connection;
import t3.utils.document.DocumentTree;
import t3.utils.gui.Colors;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.DialogSizes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.sqlexport.source.ArraySourceType;
import t3.utils.sqlexport.source.SourceType;
import t3.utils.sqlexport.source.PrimitiveSourceType;
import t3.utils.sqlexport.source.ObjectSourceType;
import t3.utils.sqlexport.source.SourceField;

/**
 * Helper functions regarding Data Masking.
 */
public class DataMaskingHelper {

    /**
     * Cap on documents per collection or view under a limited trial license; it is only used in
     * the dialog title, and the dialog body states 1,000 separately, so the two must be kept in
     * step by hand.
     */
    public static int documentLimit = 1000;

    /**
     * Checks the type and flags of the current license.
     *
     * @return false only for a limited trial license that is not a proof-of-concept license.
     */
    public static boolean isUnlimitedLicense() {
        License license = AppInfo.getLicense();
        // True for any non-limited license, for a limited license that is not a trial, and for a
        // limited trial that is a proof of concept.
        return !(license instanceof LimitedLicense) || !license.isTrial() || license.isProofOfConcept();
    }

    /**
     * Shows a dialog about the number of documents per collection or view that can be masked, together with the sales contact.
     */
    public static void showDocumentLimitDialog(final Shell shell) {
        License license = AppInfo.getLicense();
        // Only a license that is both a trial and a proof of concept gets the "proof-of-concept
        // license" wording; every other license reads as "free trial".
        final String licenseName = license.isProofOfConcept() && license.isTrial() ? "proof-of-concept license" : "free trial";

        DialogUtils.openDialog(shell, "This data masking is limited to " + documentLimit + " per collection/view", parent -> {
            Link link = new Link(parent, SWT.WRAP);

            // The mail link is built from the same value twice, once as the href target and once
            // as the visible text, so both change together.
            link.setText("Your " + licenseName + " grants you access to all Enterprise features, including Data Masking with a limit "
                    + "of 1,000 documents per collection/view.\n" + "\n" + "To mask collections of unlimited size, learn more about our "
                    + "Enterprise license or get in touch with our Sales team at " + "<a href=\"mailto:" + Links.SALES_EMAIL.getValue() + "\">"
                    + Links.SALES_EMAIL.getValue() + "</a>.");

            DialogSizes.apply(link);

            // Fills horizontally and grabs width but not height, so the wrapped text reflows with
            // the dialog width.
            link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
            return link;
        }, 5, "data_masking_documents_limit", new String[] { IDialogConstants.OK_LABEL }, 0, 1);
    }

    /**
     * Creates a list of SQL export field types that can be considered.
     *
     * @return List of SQL export field types.
     */
    public static List listSqlExportTypes() {
        List result = new ArrayList<>();
        result.add(PrimitiveSourceType.DOUBLE);
        result.add(PrimitiveSourceType.OBJECT_ID);
        result.add(PrimitiveSourceType.BOOLEAN);
        result.add(PrimitiveSourceType.DATE);
        result.add(PrimitiveSourceType.NULL);
        result.add(PrimitiveSourceType.REGEX);
        result.add(PrimitiveSourceType.DB_POINTER);
        result.add(PrimitiveSourceType.JAVASCRIPT);
        result.add(PrimitiveSourceType.SYMBOL);
        result.add(PrimitiveSourceType.INT64);
        result.add(PrimitiveSourceType.BINARY);
        result.add(PrimitiveSourceType.TIMESTAMP);
        result.add(PrimitiveSourceType.UNDEFINED);
        result.add(PrimitiveSourceType.JAVASCRIPT_WITH_SCOPE);
        result.add(PrimitiveSourceType.INT32);
        result.add(PrimitiveSourceType.MIN_KEY);
        result.add(PrimitiveSourceType.MAX_KEY);
        result.add(PrimitiveSourceType.DECIMAL128);
        result.add(PrimitiveSourceType.STRING);
        result.add(ObjectSourceType.instance());
        result.add(ArraySourceType.instance());
        return result;
    }

    /**
     * Checks if another node in the Data Masking tree with the same name and type already exists, where comparison is made amongst sibling
     * nodes.
     *
     * @param node     The node to compare against
     * @param nodeName The node name to check for duplicate
     * @param nodeType The node type to check for duplicate
     *
     * @return true if a node having {@code nodeName} and {@code nodeType} is found amongst nodes other than {@code node}
     */
    public static boolean hasDuplicateSibling(MaskingTreeNode node, String nodeName, SourceType nodeType) {
        // Only the node is checked; a root node has no parent, so passing it fails on the next
        // line.
        Objects.requireNonNull(node, "Node cannot be null");

        // Compares by identity so the node itself is skipped even when it already has the searched
        // name and type, which lets a rename to its current name pass.
        return node.getParent().getChildren().stream().filter(sibling -> sibling != node).anyMatch(sibling -> {
            SourceField descriptor = sibling.getField();
            return descriptor.getFieldType().equals(nodeType) && descriptor.getName().equals(nodeName);
        });
    }

    /**
     * Samples 50 documents and blocks until inference finishes.
     */
    public static void runWithDefaultLimit(Composite parent, Connection connection, String dbName, String collectionName,
                                           BiConsumer<SourceField, List> callback) {
        final int defaultLimit = 50;
        runWithLimitAndWait(defaultLimit, parent, connection, dbName, collectionName, callback);
    }

    /**
     * Runs the inference algorithm for given collection or views, with a given limit on the number of documents sampled, waiting for it to
     * complete before returning.
     *
     * @param limit          Number of documents to sample
     * @param parent         Parent composite
     * @param connection     Connection to use
     * @param dbName         Database name
     * @param collectionName Collection or view to run inference algorithm against
     * @param callback       Callback to run once inference has been completed, where results are passed as arguments
     */
    public static void runWithLimitAndWait(int limit, Composite parent, Connection connection, String dbName, String collectionName,
                                           BiConsumer<SourceField, List> callback) {
        SchemaInferenceRunner worker = new SchemaInferenceRunner(parent);
        final Object lock = new Object();
        final boolean[] done = { false };
        try {
            // The lock is held from before run is called until wait releases it, so a callback on
            // another thread cannot notify before this thread waits; a callback run before the
            // wait has set done, so the loop does not wait for it.
            synchronized (lock) {
                worker.run(connection, dbName, collectionName, limit, (compoundField, warnings) -> {
                    callback.accept(compoundField, warnings);

                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                });

                // Waits until the callback has run, also after a spurious wakeup.
                while (!done[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see the wait was cut short; the callback
            // may not have run.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Each technique is created against the given parent and registered under its own ID.
     */
    public static MaskingTechniqueRegistry buildMaskingMethodRegistry(Composite parent) {
        MaskingTechniqueRegistry registry = new MaskingTechniqueRegistry();
        registry.register(RedactFieldTechnique.create(parent), RedactFieldTechnique.ID);
        registry.register(MaskPartiallyTechnique.create(parent), MaskPartiallyTechnique.ID);
        registry.register(ObscureNumberTechnique.create(parent), ObscureNumberTechnique.ID);
        registry.register(ShuffleTechnique.create(parent), ShuffleTechnique.ID);
        registry.register(RandomizeDateTechnique.create(parent), RandomizeDateTechnique.ID);
        registry.register(RandomizeNumberTechnique.create(parent), RandomizeNumberTechnique.ID);
        registry.register(ReplaceTechnique.create(parent), ReplaceTechnique.ID);
        registry.register(HashTechnique.create(parent), HashTechnique.ID);
        registry.register(NullifyTechnique.create(parent), NullifyTechnique.ID);
        registry.register(KeepOriginalTechnique.create(parent), KeepOriginalTechnique.ID);
        return registry;
    }

    /**
     * Returns empty for an empty list and when every element is distinct, since no element then
     * repeats. Ties go to whichever entry the HashMap iterates first, so the winner is not fixed:
     * for [a, a, b, b] either a or b may come back.
     */
    public static <T> Optional<T> mostCommonElement(List<T> list) {
        Map<T, Integer> countMap = new HashMap<>();

        for (T element : list) {
            Integer count = countMap.get(element);
            int value = count == null ? 1 : count + 1;
            countMap.put(element, value);
        }

        if (countMap.size() == list.size()) {
            return Optional.empty();
        }

        Map.Entry<T, Integer> mostCommon = null;

        for (Map.Entry<T, Integer> entry : countMap.entrySet()) {
            if (mostCommon == null || entry.getValue() > mostCommon.getValue()) {
                mostCommon = entry;
            }
        }

        // Unreachable once the size check passes, since a non-empty map always yields an entry.
        if (mostCommon == null) {
            return Optional.empty();
        }

        return Optional.of(mostCommon.getKey());
    }

    /**
     * Field names from just below the root down to the node, for example ["address", "city"] for a
     * city field under address. The root alone gives an empty list; the result cannot be modified.
     */
    public static List<String> getPathNames(final MaskingTreeNode node) {
        List<String> path = new ArrayList<>();
        MaskingTreeNode current = node;

        // The root node has no parent and is not part of the path
        while (current.getParent() != null) {
            path.add(current.getField().getName());
            current = current.getParent();
        }

        Collections.reverse(path);
        return Collections.unmodifiableList(path);
    }

    public static Optional<Object> findCollectionForNode(DocumentTree document, MaskingTreeNode node) {
        Objects.requireNonNull(document);
        Objects.requireNonNull(node);
        // A path with no value comes back as empty rather than null.
        return Optional.ofNullable(document.getValue(getPathNames(node)));
    }

    /**
     * Confirms the intent to overwrite the source collection with masked data.
     *
     * @param shell Current shell
     * @return Returns true if the user wishes to continue. False, otherwise.
     */
    public static boolean confirmInPlaceOverwrite(Shell shell) {
        // Button index 0 is "Yes", so only that choice confirms.
        return DialogUtils.openMessageDialog(shell, "Warning: Overwriting Source Collection",
                        "Overwriting the source collection can be destructive. When proceeding, Data Masking " +
                        "will be done in place and the original documents will be overwritten. Masking the \"_id\" field will also be disabled.\n\n" +
                        "Would you like to continue?", MessageDialog.WARNING, "DataMaskingUnitTab_inPlaceWarningDialog", new String[]{"Yes", "No"},
                0, 1) == 0;
    }

    /**
     * Check target and source to see if we need to ask the user for in place overwrite action.
     *
     * @param shell     Current shell
     * @param source    Source connection settings
     * @param target    Target connection settings
     * @return Returns true if source and target are the same and the user declines the overwrite, false otherwise
     */
    public static boolean shouldCancelOverwrite(final Shell shell, final MaskingLocation source, final MaskingLocation target) {
        // The dialog is shown only when source equals target; different locations never cancel.
        return source.equals(target) ? !confirmInPlaceOverwrite(shell) : false;
    }

    /**
     * The two per-unit lists follow the order of the units, so index i in each refers to the same
     * unit.
     */
    public static Document buildExecutionSummary(final List<MaskingUnit> units) {
        Document result = new Document();
        result.put("nrUnitsExecuted", units.size());
        result.put("nrUnitsMaskedInPlaceExecuted", units.stream().filter(MaskingUnit::isInPlace).count());
        result.put("nrOfFieldsMaskedPerUnit",
                units.stream().map(MaskingUnit::getStats).map(MaskingUnitStats::getMaskedFieldCount).collect(Collectors.toUnmodifiableList()));
        result.put("mostCommonMaskingMethodPerUnit",
                units.stream().map(MaskingUnit::getStats).map(MaskingUnitStats::getMostCommonMethod).map(MaskingMethod::getDescription)
                        .collect(Collectors.toUnmodifiableList()));
        return result;
    }

    public static Label createLabelWithButton(Composite parent, String label, Supplier<String> buttonText, Runnable action) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two equal columns hold the label and the button; the separator below spans both.
        composite.setLayout(GridLayoutBuilder.newLayout().numColumns(2).equalWidth(true).margins(0, 5).extendedMargins(0, 0, 1, 0).build());
        composite.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).grab(true, false).align(SWT.FILL,
                SWT.BOTTOM).create());

        Label labelControl = new Label(composite, SWT.HORIZONTAL);
        labelControl.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BOTTOM).create());
        labelControl.setText(label + " ");

        Button button = new Button(composite, SWT.FLAT);
        button.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.RIGHT, SWT.BOTTOM).create());
        button.setText(buttonText.get());
        button.setBackground(composite.getBackground());
        // Clears the whole button area and draws the text in the link color, so the flat button
        // looks like a hyperlink.
        button.addPaintListener(e -> {
            e.gc.setBackground(composite.getBackground());
            e.gc.fillRectangle(e.x, e.y, e.width, e.height);

            e.gc.setForeground(Theme.getColor("links", Colors.rgb(68, 128, 234)));
            // The text is drawn at half its own height from the top, not centered on the button.
            e.gc.drawText(buttonText.get(), 0, e.gc.textExtent(buttonText.get()).y / 2);
        });
        button.addSelectionListener(new RunOnSelectListener(action, button, buttonText, composite));

        final Font labelFont = labelControl.getFont();
        final FontData[] fontData = labelFont.getFontData();

        // The bold font is derived from the first font data entry only; it is disposed together
        // with the label because SWT fonts are not freed automatically.
        if (fontData.length > 0) {
            final Font newLabelFont = new Font(labelFont.getDevice(), fontData[0].getName(), fontData[0].getHeight(), fontData[0].getStyle() | SWT.BOLD);
            labelControl.addDisposeListener(e -> newLabelFont.dispose());
            labelControl.setFont(newLabelFont);
        }

        new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataBuilder
                .swtDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.CENTER).create());
        return labelControl;
    }

    public static Composite createTechniqueSelector(Composite parent, String technique, Function<Composite, Control> createDataMasking) {
        Objects.requireNonNull(createDataMasking);
        Composite topComp = new Composite(parent, SWT.NONE);
        topComp.setLayout(GridLayoutBuilder.newLayout().numColumns(2).equalWidth(false).margins(0, 0).spacing(10, 10).build());
        topComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // Both labels sit in a stack, but only the technique name is shown; the title label stays
        // hidden.
        StackLayout stackLayout = new StackLayout();
        Composite topStackComp = new Composite(topComp, SWT.NONE);
        topStackComp.setLayout(stackLayout);

        Label title = new Label(topStackComp, SWT.LEFT);
        title.setText("Data Masking Technique:");
        FormStyles.styleLabel(title);

        Label lbl = new Label(topStackComp, SWT.NONE);
        lbl.setText(technique);
        FormStyles.styleLabel(lbl);
        // The supplied control is created in the outer two-column composite, next to the stack.
        Control dataMaskingTechnique = createDataMasking.apply(topComp);
        FormStyles.styleControl(dataMaskingTechnique);

        stackLayout.topControl = lbl;
        return topComp;
    }
}

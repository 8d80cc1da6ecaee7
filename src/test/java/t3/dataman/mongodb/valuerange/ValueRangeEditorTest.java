/*
 * Exercises ValueRangeEditor, a pair of from and to value editors built on one shell, through
 * callbacks that only log "enter" and "changed" into calls. Tests type into the editors' Text
 * widgets and read the typed values back from getInputDocument for the from side and
 * getValueDocument for the to side. ValueUtils conversions, a saved-state round trip,
 * ValidatedCombo's character filter and QueryFieldsPanel's range building are checked as well.
 */
package t3.dataman.mongodb.valuerange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.utils.docsview.cells.editors.TextValueEditor;
import t3.utils.document.FieldType;
import t3.utils.state.StateContext;

/** The from-to range editor, its callbacks, conversions, state and the validated combo. */
class ValueRangeEditorTest
{
    final Shell shell = new Shell(Display.getDefault());
    final List<String> calls = new ArrayList<>();
    /**
     * Only onEnter and onValueChanged record anything; isValid always accepts.
     */
    final ValueRangeCallbacks callbacks = new ValueRangeCallbacks() {
        public void onEnter() { calls.add("enter"); }
        public void onValueChanged() { calls.add("changed"); }
        public void onClose() { }
        public void setActive(boolean active) { }
        public boolean isValid() { return true; }
        public String[] getOptions() { return null; }
    };

    Text from(ValueRangeEditor e)
    {
        return ((TextValueEditor) e.inputEditor).getText();
    }

    Text to(ValueRangeEditor e)
    {
        // The to editor is taken as the fourth child of the range editor.
        return (Text) ((TextValueEditor) e.getChildren()[3]).getText();
    }

    @Test
    void editsRangeWithCallbacks()
    {
        ValueRangeEditor e = ValueRangeEditor.create(shell, null, FieldType.NUMBER, 0.0, callbacks);
        from(e).setText("5");
        to(e).setText("10.5");
        assertEquals(5.0, e.getInputDocument().getValue());
        assertEquals(10.5, e.getValueDocument().getValue());
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        to(e).notifyListeners(SWT.KeyDown, enter);
        // Each setText fires one "changed", and Enter in the to field fires "enter" after them.
        assertEquals(List.of("changed", "changed", "enter"), calls);
    }

    @Test
    void typeChangeConvertsOrFallsBackToDefault()
    {
        ValueRangeEditor e = ValueRangeEditor.create(shell, null, FieldType.STRING, "abc", callbacks);
        to(e).setText("42");
        e.updateType(FieldType.INT32);
        // "abc" cannot become an INT32, so the from side falls back to the default 0, while "42"
        // converts to 42.
        assertEquals(0, e.getInputDocument().getValue());
        assertEquals(42, e.getValueDocument().getValue());
        from(e).setText("x1");
        // "x1" is not an INT32, so the typed value reads as null.
        assertNull(e.getInputDocument().getValue());
        e.updateType(FieldType.BOOLEAN);
        // The null from value becomes the BOOLEAN default, false.
        assertEquals(Boolean.FALSE, e.getInputDocument().getValue());
        assertEquals(Boolean.TRUE, ValueUtils.convert(FieldType.INT32, 42, FieldType.BOOLEAN));
        // Long.MAX_VALUE does not fit an INT32, so the result is null, not a wrapped number.
        assertNull(ValueUtils.convert(FieldType.INT64, Long.MAX_VALUE, FieldType.INT32));
        // Month 13 is not a valid date, so the conversion gives null.
        assertNull(ValueUtils.convert(FieldType.STRING, "2020-13-01", FieldType.DATE));
    }

    @Test
    void stateRoundTrip()
    {
        ValueRangeEditor e = ValueRangeEditor.create(shell, null, FieldType.INT64, 3L, callbacks);
        to(e).setText("9");
        ValueRangeData data = e.saveState();
        assertEquals("ValueRangeInput", data.getType());
        assertEquals(2, data.getFormatVersion());
        // The copy keeps only the three input entries, showing they alone restore type, from and
        // to.
        ValueRangeData copy = new ValueRangeData(java.util.Map.of("input.type", data.get("input.type"),
            "input.from", data.get("input.from"), "input.to", data.get("input.to")));
        // The context supplies the parent shell and the callbacks by key.
        ValueRangeEditor r = (ValueRangeEditor) copy.createComponent(new StateContext("parent", shell, "callbacks", callbacks));
        assertEquals(FieldType.INT64, r.getInputDocument().getFieldType());
        assertEquals(3L, r.getInputDocument().getValue());
        assertEquals(9L, r.getValueDocument().getValue());
    }

    @Test
    void validatedComboCharacters()
    {
        ValidatedCombo c = new ValidatedCombo(new Combo(shell, SWT.DROP_DOWN), new String[] {"a"});
        // Letters, digits, dot and underscore pass; space, "$" and double quote are refused.
        assertTrue(c.isAllowedChar('x'));
        assertTrue(c.isAllowedChar('7'));
        assertTrue(c.isAllowedChar('.'));
        assertTrue(c.isAllowedChar('_'));
        assertFalse(c.isAllowedChar(' '));
        assertFalse(c.isAllowedChar('$'));
        assertFalse(c.isAllowedChar('"'));
    }

    @Test
    void queryFieldsPanelAddsRangeAndRefusesBadValue()
    {
        List<String> ran = new ArrayList<>();
        // ran collects what the first callback receives and the "run" added by the last one.
        QueryFieldsPanel p = QueryFieldsPanel.create(shell, ran::add, f -> { }, m -> { }, () -> ran.add("run"));
        // the caller fills the array after handing it over (as the collection loader does)
        String[] names = new String[2];
        p.setFieldNames(names);
        names[0] = "age";
        names[1] = "name";
        // Drains pending events so the combo takes over the names, which were filled in after
        // setFieldNames.
        while (shell.getDisplay().readAndDispatch()) {
            // let the combo take the names over
        }
        assertEquals(List.of("age", "name"), List.of(p.getFieldCombo().getItems()));
        p.getFieldCombo().setText("age");
        from(p.rangeEditor).setText("18");
        to(p.rangeEditor).setText("abc");
        // "abc" is not a NUMBER, so the range is refused with a message and nothing runs.
        assertFalse(p.addRange());
        assertEquals("Choose a field and give both values as NUMBER", p.getMessage());
        to(p.rangeEditor).setText("65");
        p.onEnter();
        // Both bounds become doubles in a $gte/$lte query on age, and Enter adds the range and
        // then runs it.
        assertEquals("{\"age\": {$gte: 18.0, $lte: 65.0}}", p.getQuery());
        assertEquals(List.of("age", "run"), ran);
    }
}

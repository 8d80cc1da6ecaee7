package t3.utils.format;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.settings.SettingsStore;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;
import t3.utils.typescript.TypeScriptSession;

/**
 * Formats code through a single TypeScript session created lazily and reused for later calls.
 */
public class TypeScriptFormatter {
    private TypeScriptSession formatter;

    public TypeScriptFormatter() {
        // Tries to create the session at once; if that fails it is attempted again on each format
        // call.
        getFormatter();
    }

    private TypeScriptSession getFormatter() {
        if (null == formatter) {
            TypeScriptEngine engine = TypeScriptEngine.getInstance();
            try {
                formatter = engine.createSession();
            } catch (TypeScriptException ignored) {
            }
        }
        return formatter;
    }

    /**
     * Formats a code snippet which was already identified to be a JavaScript/TypeScript expression.
     *
     * @param code   full text of the document
     * @param offset zero-based offset of the start of the code snippet
     * @return a rewritten snippet with the caret position moved
     */
    public Pair<String, Integer> format(String code, Integer offset) {
        TypeScriptSession formatter = getFormatter();
        if (null == formatter) {
            // No TypeScript session available, nothing to format
            return null;
        }
        try {
            // A trailing space is appended to the code before formatting.
            formatter.setCode(code + " ");
            // Print width is read from settings on every call, so changes apply immediately.
            final int printWidth = SettingsStore.getInstance().getPrintWidth();
            return formatter.format(offset, printWidth);
        } catch (TypeScriptException e) {
            Logger.error(e, "Exception while formatting code with TypeScript");
        }
        return null;
    }
}

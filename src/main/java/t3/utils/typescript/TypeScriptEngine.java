package t3.utils.typescript;

/**
 * Hands out formatting sessions for shell scripts.
 */
public final class TypeScriptEngine {
    private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

    private TypeScriptEngine() {
    }

    /** The engine. */
    public static TypeScriptEngine getInstance() {
        return INSTANCE;
    }

    /** A new session holding no code yet. */
    public TypeScriptSession createSession() throws TypeScriptException {
        // Every call gives a new session, so sessions keep their code apart.
        return new TypeScriptSession();
    }
}

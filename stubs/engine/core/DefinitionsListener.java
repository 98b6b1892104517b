package engine.core;

/**
 * Stand-in for the scan engine library, which is not served here: the listener of
 * {@link DefinitionsManager#updateDefinitions(DefinitionsListener)}.
 */
public interface DefinitionsListener {

    /** Called exactly once when the update ends; error is null on success. */
    void onFinished(Exception error);

    /** Called as each definition is installed; note the order: total before current. */
    void onProgress(String source, int total, int current);
}

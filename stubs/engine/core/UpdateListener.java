package engine.core;

/**
 * Stand-in for the scan engine library, which is not served here: the listener of
 * {@link EngineManager#update(UpdateListener)}.
 */
public interface UpdateListener {

    /** Called exactly once when the update ends; e is null on success. */
    void onFinished(Exception e);

    /** Called as each definition is installed. */
    void onProgress(String msg, int progress, int total);
}

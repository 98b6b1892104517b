package engine.api;

/**
 * Stand-in for the scan engine library, which is not served here: the listener of
 * {@link ScanEngine#update(UpdateListener)}.
 */
public interface UpdateListener {

    /** Called exactly once when the update ends; error is null on success. */
    void onComplete(Exception error);

    /** Called as each definition is installed. */
    void onProgress(String update, int current, int total);
}

/*
 * Decouples callers from MainActivity, which implements this by showing a hint dialog on the UI
 * thread.
 */
package guard.antivirus;

/**
 * A host that can ask the user for a folder grant (the document tree of a removable card), so that
 * files outside primary storage can be deleted. It may be called off the main thread.
 */
public interface DocumentTreeRequester {
    void requestDocumentTree();
}

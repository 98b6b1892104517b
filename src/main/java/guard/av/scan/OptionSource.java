/*
 * Asynchronous source of the active ListSelection, which it delivers through OptionCallback.
 */
package guard.av.scan;

import guard.antivirus.model.ListSelection;

public interface OptionSource {

    interface OptionCallback {
        void onResult(ListSelection selection);
    }

    void resolveOption(OptionCallback callback);
}

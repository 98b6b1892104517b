/*
 * Callbacks the list presenter uses to drive the list screen.
 */
package guard.av.privacylist;

import guard.antivirus.model.AppEntry;

import java.util.List;

public interface PrivacyListView {

    void showProgress();
    void hideProgress();
    void showApps(List<AppEntry> appList);
}

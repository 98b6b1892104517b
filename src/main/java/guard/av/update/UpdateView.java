/*
 * Callbacks UpdatePresenter uses to deliver definition and version data and to show or hide
 * progress bar 1 or 2.
 */
package guard.av.update;

import java.util.Date;

public interface UpdateView {
    void onDefinitionsInfo(String version, Date date);
    void onDefinitionsUpdated(boolean success);
    void onCurrentVersion(String version);
    void showProgress(int idx);
    void hideProgress(int idx);
    void onLatestVersion(String version);
}

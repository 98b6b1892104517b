/*
 * Callbacks a presenter uses to toggle loading and show the loaded app details.
 */
package guard.av.privacydetailslist;

import guard.antivirus.model.AppEntry;

public interface PrivacyDetailsView {
    void showDetails(AppEntry details);
    void showLoading();
    void hideLoading();
}

/*
 * Callbacks the summary presenter uses to drive the summary screen.
 */
package guard.av.privacymain;

import guard.antivirus.model.RiskCounts;

public interface PrivacyMainView {

    void showProgress();

    void hideProgress();

    void showSummary(RiskCounts riskCounts);
}

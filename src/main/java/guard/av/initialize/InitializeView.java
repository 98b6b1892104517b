/*
 * Callbacks the presenter drives around the active option lookup. InitializeFragment implements
 * them.
 */
package guard.av.initialize;

import guard.antivirus.model.ListSelection;

interface InitializeView {
    void showLoading();

    void hideLoading();

    void onActiveOptionCalculated(ListSelection selection);
}

/*
 * Results and loading signals that MainPresenter delivers to its view. MainFragment receives them
 * and forwards each one to the tab page that uses it.
 */
package guard.av.main;

import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.BrowseState;

import java.util.List;

interface TabCallbacks {

  void onSelectionChanged(int selection);

  void showLoading();

  void hideLoading();

  void onEntriesLoaded(List<BrowserEntry> entries);

  void onBrowseStateLoaded(BrowseState state);

  void onCountChanged(int count);

  void onEngineUpdateStarted();

  void onScheduleLoaded(AlarmModel entry);

  void onEngineUpdateFinished();
}

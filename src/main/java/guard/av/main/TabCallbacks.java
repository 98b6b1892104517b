package guard.av.main;

import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.AppEntry2;
import guard.antivirus.model.History;

import java.util.List;

/**
 * Results delivered by MainPresenter. MainFragment passes each one on to particular pages.
 */
interface TabCallbacks {

  void onSelectionChanged(int selection);

  void showLoading();

  void hideLoading();

  void onEntriesLoaded(List<AppEntry2> entries);

  void onBrowseStateLoaded(History history);

  void onCountChanged(int count);

  void onEngineUpdateStarted();

  void onScheduleLoaded(AlarmModel entry);

  void onEngineUpdateFinished();
}

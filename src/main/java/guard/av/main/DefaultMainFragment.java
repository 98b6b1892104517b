/*
 * A retained tab page that fulfils MainTabView with empty callbacks. It ignores every TabCallbacks
 * call and bindTabState, reports that it cannot be left, and only stores the MainView reference
 * handed to it through setMainView().
 */
package guard.av.main;

import android.os.Bundle;

import guard.antivirus.BaseFragment;
import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.BrowseState;
import guard.antivirus.model.Toggle;

import java.util.List;

public class DefaultMainFragment extends BaseFragment implements MainTabView {

  private MainView mainView;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Keeps this instance, and so its mainView reference, across activity recreation instead of
    // building a new fragment.
    setRetainInstance(true);
  }

  public MainView getMainView() {
    return mainView;
  }

  public void setMainView(MainView mainView) {
    this.mainView = mainView;
  }

  @Override
  public boolean canLeave() {
    // When the fragment at page 2 returns false here, MainFragment switches back to page 1 on a
    // back press.
    return false;
  }

  @Override
  public void onSelectionChanged(int selection) {

  }

  @Override
  public void showLoading() {

  }

  @Override
  public void hideLoading() {

  }

  @Override
  public void onEntriesLoaded(List<BrowserEntry> entries) {

  }

  @Override
  public void onBrowseStateLoaded(BrowseState state) {

  }

  @Override
  public void onCountChanged(int count) {

  }

  @Override
  public void onEngineUpdateStarted() {

  }

  @Override
  public void bindTabState(Toggle state) {

  }

  @Override
  public void onEngineUpdateFinished() {

  }

  @Override
  public void onScheduleLoaded(AlarmModel entry) {

  }
}

/*
 * Requests that tab pages make of their host. MainFragment implements them, passing loads and
 * saves to its presenter and handling protection toggling and page selection itself.
 */
package guard.av.main;

import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.BrowseState;
import guard.antivirus.model.Toggle;

public interface MainView {

  void toggleProtection();

  void loadSchedule();

  void saveSchedule(AlarmModel schedule);

  void startEngineUpdate();

  void selectPage(int tag);

  void openFolder(BrowserEntry folder);

  void loadBrowseState();

  Toggle getServiceState();

  void saveBrowseState(BrowseState state);
}

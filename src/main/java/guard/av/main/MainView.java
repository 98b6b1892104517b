package guard.av.main;

import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.AppEntry2;
import guard.antivirus.model.History;
import guard.antivirus.model.Toggle;

/**
 * Implemented by MainFragment. Each call starts presenter work, changes the page or flips
 * protection.
 */
public interface MainView {

  void toggleProtection();

  void loadSchedule();

  void saveSchedule(AlarmModel schedule);

  void startEngineUpdate();

  void selectPage(int tag);

  void openFolder(AppEntry2 folder);

  void loadBrowseState();

  Toggle getServiceState();

  void saveBrowseState(History state);
}

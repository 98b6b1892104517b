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

  void refreshScanStatus();

  void showScanResult(AlarmModel result);

  void resetScan();

  void selectPage(int tag);

  void removeScanResult(AppEntry2 item);

  void checkStatus();

  Toggle getServiceState();

  void showUpdate(History settings);
}

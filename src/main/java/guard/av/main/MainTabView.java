/*
 * Adds a back-navigation check and protection-state binding to each tab page's callbacks.
 */
package guard.av.main;

import guard.antivirus.model.Toggle;

public interface MainTabView extends TabCallbacks {

  boolean canLeave();

  void bindTabState(Toggle state);
}

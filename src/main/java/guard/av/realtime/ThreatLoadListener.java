/*
 * Callbacks a view receives while a threat report loads.
 */
package guard.av.realtime;

import guard.antivirus.model.ThreatItem;

import java.util.List;

public interface ThreatLoadListener
{
    void onLoadStart();
    void onLoadEnd();
    void onThreatsLoaded(List<ThreatItem> list);
}

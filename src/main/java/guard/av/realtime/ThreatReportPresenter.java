/*
 * Connects a ThreatLoadListener view to a ThreatRepository: loadReport signals the start, asks for
 * the report's threats, and on the callback signals the end before handing over the list.
 */
package guard.av.realtime;

import guard.av.scan.ThreatRepository;
import guard.antivirus.model.ThreatItem;

import java.util.List;

public class ThreatReportPresenter
{
    ThreatRepository repository;
    ThreatLoadListener view;

    public ThreatReportPresenter(ThreatLoadListener view, ThreatRepository repository)
    {
        this.view = view;
        this.repository = repository;
    }

    public void loadReport(long reportId)
    {
        view.onLoadStart();
        repository.loadThreats(reportId, new ThreatRepository.ThreatListCallback()
        {
            @Override
            public void onItems(List<ThreatItem> list)
            {
                // onLoadEnd comes first, so the view leaves its loading state before it gets the
                // list.
                view.onLoadEnd();
                view.onThreatsLoaded(list);
            }
        });
    }

    public void dismissThreat(ThreatItem threat)
    {
        // Nothing is reported to the view once the threat is resolved.
        repository.resolveThreat(threat, new ThreatRepository.ResolveCallback()
        {
            @Override
            public void onResolved(int result)
            {

            }
        });
    }
}

/*
 * Shows a dialog for one stored threat report and closes when the dialog goes away. onCreate
 * builds a ThreatReportPresenter, which asks the repository for the report's threats and calls
 * back onThreatsLoaded. The first threat is kept and shown in a ThreatDialog. The dialog passes
 * the user's choice to onAction, which records it on the kept threat. Dismissing the dialog hands
 * that threat to the presenter to resolve, then the activity finishes.
 */
package guard.av.realtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import guard.antivirus.DocumentTreeRequester;
import guard.antivirus.MainActivity;
import guard.av.dialog.ThreatDialog;
import guard.av.scan.ThreatRepositoryImpl;
import guard.antivirus.model.ThreatItem;

import java.util.List;

public class AlertDialogActivity extends Activity implements ThreatDialog.ThreatActionListener, ThreatLoadListener, DocumentTreeRequester
{

    private long reportId;
    private ThreatReportPresenter presenter;
    private ThreatItem threat;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        presenter = new ThreatReportPresenter(this, new ThreatRepositoryImpl(this));
        // -1 when the intent carries no report_id; it is passed to the repository as it is.
        reportId = getIntent().getLongExtra("report_id", -1);
        presenter.loadReport(reportId);
    }

    @Override
    public void onLoadStart()
    {
    }

    @Override
    public void onLoadEnd()
    {
    }

    @Override
    public void onThreatsLoaded(List<ThreatItem> list)
    {
        //TODO handle more than one threat
        ThreatItem threatItem = list.get(0);
        threat = threatItem;

        showThreatDialog();
    }

    public void showThreatDialog()
    {
        Dialog dialog = new ThreatDialog(this, this,
                getIntent().getStringExtra("threat_data"), threat);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                // Resolves the threat with whatever action onAction last set on it, before the
                // activity finishes.
                presenter.dismissThreat(threat);
                dialogInterface.cancel();
                AlertDialogActivity.this.finish();

            }
        });

        dialog.show();
    }

    @Override
    public void onAction(int action)
    {
        // Action 2 sets 1 for threat types 1 and 2, and 2 for any other type; every other action
        // sets 0.
        if (action == 2)
        {
            if(threat.getType() == 1 || threat.getType() == 2)
            {
                threat.setAction(1);
            }else {
                threat.setAction(2);
            }
        }
        else
        {
            threat.setAction(0);
        }
    }

    /**
     * This activity closes with its dialog, so the main screen asks the user for the folder grant.
     */
    @Override
    public void requestDocumentTree()
    {
        startActivity(new Intent(this, MainActivity.class)
                .setAction(MainActivity.ACTION_REQUEST_DOCUMENT_TREE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

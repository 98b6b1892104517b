/*
 * Builds an about dialog that shows the app version together with a licence state read from shared
 * preferences, plus description, rights and privacy-policy text. The constructor removes the
 * title, inflates the layout, sizes the window and then fills the views, and tapping the frame
 * closes the dialog.
 */
package guard.av.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.ListSelection;

/**
 * Dialog for version information of application
 */
public class AboutDialog extends Dialog {

    private static final String TAG = AboutDialog.class.getSimpleName();
    private final Context context;
    /**
     * Order matters: the title feature must be requested before setContentView, and fillInfo needs
     * the inflated views to exist.
     */
    public AboutDialog(final Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);
        configureWindow();
        fillInfo();
    }

    private void fillInfo() {
        LinearLayout frame = (LinearLayout) findViewById(R.id.frame);
        TextView version = (TextView) findViewById(R.id.version);
        TextView description = (TextView) findViewById(R.id.description);
        TextView allRightsReserved = (TextView) findViewById(R.id.rights_reserved);
        TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);

        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Stays empty if the package lookup fails, so the version line then shows only the label
        // and the state.
        String versionNum = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionNum = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appTrialState = "";

        SharedPreferences sp = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // A missing key reads as MODE_NONE, which maps to the expired status; MODE_TWO and
        // MODE_THREE both map to pro, and any other value leaves the state empty.
        int currentActiveOption = sp.getInt("current_active_option", ListSelection.MODE_NONE);
        Log.e(TAG, "setTrialPeriodWarning: " + currentActiveOption);
        if (currentActiveOption == ListSelection.MODE_ONE) {
            // trial
            appTrialState = context.getString(R.string.trial);
        } else if (currentActiveOption == ListSelection.MODE_THREE) {
            appTrialState = context.getString(R.string.pro);
        } else if (currentActiveOption == ListSelection.MODE_TWO) {
            appTrialState = context.getString(R.string.pro);
        } else if (currentActiveOption == ListSelection.MODE_NONE) {
            appTrialState = context.getString(R.string.trial_expired_status);
        }

        // For example, versionName 2.1 in MODE_ONE gives the version label, then 2.1, a space, and
        // the trial string.
        version.setText(getContext().getResources().getString(R.string.version) + versionNum + " " + appTrialState);
        description.setText(R.string.app_desription);
        allRightsReserved.setText(R.string.all_rights_reserved);
        privacyPolicy.setText(R.string.privacy_policy);
        // Lets links inside the privacy-policy string respond to taps.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The context must be a MainActivity, as the cast below throws otherwise. Width is the screen
     * width less 40 pixels, e.g. 1080 gives 1040, and height fits the content.
     */
    private void configureWindow() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.colorAccent)));
        // Copies the current attributes first so that only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = width - 40;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}

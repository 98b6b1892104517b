/*
 * Works out which licence option is active by verifying an activation code with ActivationClient
 * and mapping the answer to a ListSelection position. resolveOption moves the work to
 * ThreadUtils.background. fetchLicense picks the code, makes sure the device id file exists, and
 * passes on the server's ActivationInfo, or null on error. The mapping step then either saves the
 * new position or returns the previously saved option.
 */
package guard.av.scan;

import android.content.Context;
import android.content.SharedPreferences;

import guard.antivirus.AVApplication;
import guard.antivirus.model.ActivationInfo;
import guard.antivirus.model.ListSelection;
import guard.av.retrofit.ActivationClient;
import guard.av.utilities.ThreadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActiveOptionResolver implements OptionSource {
    private final Context context;

    public interface LicenseCallback {
        void onLicense(ActivationInfo info);
    }

    public ActiveOptionResolver(Context context) {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        this.context = context;
    }

    /**
     * The code comes from the "active_code" preference, else from
     * AVApplication.getActivationCode(), else from a fixed fallback, so verifyCode always receives
     * a non-null code.
     */
    private void fetchLicense(final LicenseCallback callback) {

        SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        String code = prefs.getString("active_code", null);

        if (code == null) {
            code = AVApplication.getActivationCode();
        }

        if (code == null) {
            code = "0000";
        }

        String uid = AVApplication.getAppKey();

        // The device id is saved only when no file exists at that path, so an existing file is
        // never overwritten here.
        if (!new File(AVApplication.getDeviceIdPath()).exists()) {
            AVApplication.saveDeviceId(uid);
        }

        ActivationClient activationClient = new ActivationClient(context);
        activationClient.verifyCode(code, uid, new ActivationClient.VerifyCallback() {
            @Override
            public void onError(Throwable error) {
                // An error is reported as a null ActivationInfo, so resolveOption still reaches
                // its callback.
                error.printStackTrace();
                callback.onLicense(null);
            }

            @Override
            public void onSuccess(ActivationInfo info) {
                callback.onLicense(info);
            }
        });
    }

    private boolean isSubscriptionOption() {
        SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        int currentActive = prefs.getInt("current_active_option", ListSelection.MODE_NONE);

        return currentActive == ListSelection.MODE_THREE;
    }

    @Override
    public void resolveOption(final OptionCallback callback) {
        ThreadUtils.background.execute(new Runnable() {
            @Override
            public void run() {


                fetchLicense(new LicenseCallback() {
                    @Override
                    public void onLicense(ActivationInfo info) {
                        ListSelection calculated = new ListSelection();
                        if (info != null) {
                            String type = info.getActivationType();

                            // The checks run in order: "code" wins over a stored subscription
                            // option, which wins over "trial", and anything else becomes
                            // MODE_NONE. The duration is copied into index only in the trial and
                            // fallback cases.
                            if (type.equals("code")) {
                                calculated.setPosition(ListSelection.MODE_TWO);
                            } else if (isSubscriptionOption()) {
                                calculated.setPosition(ListSelection.MODE_THREE);
                            } else if (type.equals("trial")) {
                                calculated.setPosition(ListSelection.MODE_ONE);
                                calculated.setIndex(info.getDuration());
                            } else {
                                calculated.setPosition(ListSelection.MODE_NONE);
                                calculated.setIndex(info.getDuration());
                            }

                        }

                        // A position of 0 is not saved. The option stored by
                        // AVApplication.saveActiveOption is returned in its place, so an unusable
                        // answer keeps the last known option.
                        if (calculated.getPosition() != 0) {
                            AVApplication.saveActiveOption(calculated);
                        } else {
                            calculated = AVApplication.getActiveOption();
                        }

                        callback.onResult(calculated);
                    }
                });
            }
        });

    }
}

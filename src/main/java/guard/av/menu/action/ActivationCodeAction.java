/*
 * Handles the activation-code menu command according to the stored current_active_option.
 * MODE_NONE and MODE_ONE open a code dialog. MODE_TWO and MODE_THREE show a toast saying a code is
 * active or a subscription exists. Any other value does nothing. The method returns true in every
 * case.
 */
package guard.av.menu.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import guard.antivirus.AVApplication;
import guard.antivirus.model.ListSelection;
import guard.antivirus.R;
import guard.av.dialog.ActivationCodeDialog;
import guard.av.menu.MenuAction;
import guard.av.retrofit.ActivationClient;

public class ActivationCodeAction implements MenuAction {

    @Override
    public boolean run(Context context) {

        SharedPreferences mShared = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // MODE_NONE is the default when no option has been stored yet, so a first run opens the
        // dialog.
        int activeOption = mShared.getInt("current_active_option", ListSelection.MODE_NONE);

        if (activeOption == ListSelection.MODE_NONE || activeOption == ListSelection.MODE_ONE) {
            new ActivationCodeDialog(context, new ActivationCodeDialog.ActivationListener() {

                @Override
                public void activate(String code) {

                    // The code is upper-cased, then sent with the app key through register2. This
                    // runs from the dialog callback, after the user submits.
                    String codeSent = code.toUpperCase();
                    Log.e("ActivationCodeCallback", "sendCode: " + codeSent);
                    final String deviceID = AVApplication.getAppKey();
                    new ActivationClient(context).register2(codeSent, deviceID);

                }
            }).show();

        } else if (activeOption == ListSelection.MODE_TWO) {
            Toast.makeText(context, R.string.code_already_activated, Toast.LENGTH_SHORT).show();

        } else if (activeOption == ListSelection.MODE_THREE) {
            Toast.makeText(context, R.string.you_are_already_subscribed, Toast.LENGTH_SHORT).show();
        }

        // Returns true whichever branch ran, including none.
        return true;
    }

}

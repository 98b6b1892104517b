/*
 * Handles the buy-now command using the same stored option. MODE_NONE and MODE_ONE open the store
 * page with an ACTION_VIEW intent, the other two modes show the same toasts as the activation
 * action, and it always returns true.
 */
package guard.av.menu.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import guard.antivirus.model.ListSelection;
import guard.antivirus.R;
import guard.av.menu.MenuAction;

public class BuyNowAction implements MenuAction {

    @Override
    public boolean run(Context context) {

        SharedPreferences mShared = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int activeOption = mShared.getInt("current_active_option", ListSelection.MODE_NONE);

        if (activeOption == ListSelection.MODE_NONE || activeOption == ListSelection.MODE_ONE) {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/store/"));

            context.startActivity(browse);

        } else if (activeOption == ListSelection.MODE_TWO) {
            Toast.makeText(context, R.string.code_already_activated, Toast.LENGTH_SHORT).show();

        } else if (activeOption == ListSelection.MODE_THREE) {
            Toast.makeText(context, R.string.you_are_already_subscribed, Toast.LENGTH_SHORT).show();
        }

        // Returns true whichever branch ran.
        return true;
    }

}

/*
 * Opens the about dialog and always reports true to the caller.
 */
package guard.av.menu.action;

import android.content.Context;

import guard.av.dialog.AboutDialog;
import guard.av.menu.MenuAction;

public class AboutAction implements MenuAction {

    @Override
    public boolean run(Context context) {
        new AboutDialog(context).show();
        return true;
    }

}

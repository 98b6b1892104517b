/*
 * A menu command that runs with a Context and returns a boolean.
 */
package guard.av.menu;

import android.content.Context;

public interface MenuAction {
    boolean run(Context context);
}

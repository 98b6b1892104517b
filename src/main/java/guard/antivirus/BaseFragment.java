/*
 * Base screen class whose default back-press hook logs the call and returns false; subclasses may
 * override it.
 */
package guard.antivirus;

import android.util.Log;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed: " );
        return false;
    }
}

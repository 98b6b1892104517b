/*
 * Supplies the three pages of the main screen's view pager: position 0 is a ScheduledScanFragment,
 * 1 a StartFragment and 2 a FileAndFolderScanFragment. Each new page gets the MainView callback
 * passed to the constructor. Each page is also recorded by position in a static map of weak
 * references, which other code reads through getFragmentRefs.
 */
package guard.av.adapters;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import guard.antivirus.BaseFragment;
import guard.av.main.DefaultMainFragment;
import guard.av.main.FileAndFolderScanFragment;
import guard.av.main.MainTabView;
import guard.av.main.MainView;
import guard.av.main.ScheduledScanFragment;
import guard.av.main.StartFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Shared by every adapter instance, and a later getItem for the same position replaces that
     * entry. The weak references let a discarded fragment be collected, so get() on an entry may
     * return null.
     */
    private static HashMap<Integer, WeakReference<MainTabView>> fragmentRefs = new HashMap<Integer, WeakReference<MainTabView>>();
    private final MainView callback;

    public MainPagerAdapter(Context context, FragmentManager fm, MainView callback) {
        super(fm);
        this.callback = callback;
    }

    public static HashMap<Integer, WeakReference<MainTabView>> getFragmentRefs() {
        return fragmentRefs;
    }

    @Override
    public BaseFragment getItem(int position) {
        DefaultMainFragment bf = null;

        if (position == 1) {
            bf = StartFragment.newInstance();
            fragmentRefs.put(1, new WeakReference<MainTabView>(bf));
        }
        if (position == 0) {
            bf = ScheduledScanFragment.newInstance();
            fragmentRefs.put(0, new WeakReference<MainTabView>(bf));
        }
        if (position == 2) {
            bf = FileAndFolderScanFragment.newInstance();
            fragmentRefs.put(2, new WeakReference<MainTabView>(bf));
        }
        // The pager only asks for positions 0 to 2 because getCount returns 3. Any other position
        // would leave bf null, and this call would throw NullPointerException.
        bf.setMainView(callback);
        return bf;
    }

    @Override
    public int getCount() {
        return 3;
    }


}

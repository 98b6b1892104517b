/*
 * Keeps one app-wide record of the BaseFragment screens shown and swaps them into the MainActivity
 * container. showFragment replaces what the container holds and pushes onto fragmentStack.
 * popFragments shows an earlier entry and drops the ones above it, and navigateBack finishes the
 * activity when only one screen remains. The fragment manager's own back stack is not used, so
 * fragmentStack is the only history. setActivity must come before any navigation, because each
 * method returns silently while the activity reference is unset or cleared. Some pushes also load
 * an interstitial ad that is shown once loaded, and new loads start only while fewer than two have
 * been shown.
 */
package guard.antivirus;

import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.InterstitialAd;

import guard.av.initialize.InitializeFragment;
import guard.av.main.MainFragment;
import guard.av.utilities.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class FragmentNavigator {

    private static FragmentNavigator instance;

    /**
     * Simple class names of screens after which no interstitial is loaded; they are compared
     * against the top fragment's getSimpleName().
     */
    public static HashSet<String> adExcludedNames = new HashSet<String>(Arrays.asList(InitializeFragment.class.getSimpleName(), MainFragment.class.getSimpleName()));
    /**
     * Navigation history with the bottom at index 0 and the visible screen last; it is public, so
     * other code may read or edit it directly.
     */
    public ArrayList<BaseFragment> fragmentStack;
    private InterstitialAd interstitialAd;
    /**
     * Held weakly so the navigator does not keep a destroyed activity alive; a null reference or a
     * cleared referent turns every navigation call into a no-op.
     */
    private WeakReference<MainActivity> activityRef;
    /**
     * While this is non-zero, navigateBack ignores back presses.
     */
    private AtomicInteger lockCount = new AtomicInteger();
    /**
     * Number of interstitials actually shown; it is incremented only in showAdIfLoaded, and loads
     * stop once it reaches 2.
     */
    private int interstitialCount = 0;

    /**
     * Singleton
     */
    private FragmentNavigator() {
        fragmentStack = new ArrayList<BaseFragment>();
    }

    /**
     * Creates the navigator on the first call; later calls return the same instance and its stack.
     */
    public static FragmentNavigator getInstance() {
        if (instance == null)
            instance = new FragmentNavigator();

        return instance;
    }

    /**
     * Replaces the whole history with a fresh MainFragment under the given fragment. The
     * MainFragment is only pushed, not displayed, so a later back press from fragment brings it on
     * screen.
     */
    public void resetStack(BaseFragment fragment) {
        fragmentStack.clear();
        MainFragment mainFragment = MainFragment.newInstance();
        fragmentStack.add(mainFragment);

        navigateTo(fragment);
    }

    /**
     * Keeps only the bottom and top entries by removing index 1 again and again, e.g. [A,B,C,D]
     * becomes [A,D]. Only the list changes; nothing is shown in or removed from the container.
     */
    public void trimStack() {
        int size = fragmentStack.size();

        while (size > 2) {
            fragmentStack.remove(1);
            size--;
        }

        // If the two remaining entries are the same class, the bottom one goes, so [Main, Main]
        // becomes just the top Main.
        if (fragmentStack.size() == 2) {
            if (fragmentStack.get(0).getClass().equals(fragmentStack.get(1).getClass()))
                fragmentStack.remove(0);
        }
    }

    public void popFragment() {
        popFragments(1);
    }

    /**
     * Shows the entry count places below the top, then drops count entries. The stack needs more
     * than count entries, or the lookup throws IndexOutOfBoundsException; e.g. stack [M,A,B] with
     * count 1 picks index 1, shows A and leaves [M,A].
     */
    public void popFragments(int count) {

        if (activityRef == null || activityRef.get() == null)
            return;
        if (activityRef.get().getCurrentFocus() != null)
            ThreadUtils.hideKeyboard(activityRef.get().getCurrentFocus());

        Fragment fragment = fragmentStack.get(fragmentStack.size() - count - 1);

        //set animation for transition
        FragmentTransaction ft = activityRef.get().getSupportFragmentManager().beginTransaction();
        if (Build.VERSION.SDK_INT >= 21) {
            ft.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R.anim.fragment_pop_out);
        } else {
            ft.setCustomAnimations(R.anim.fragment_pop_in_full_translate, R.anim.fragment_pop_out);
        }
        ft.replace(activityRef.get().getFragmentContainer().getId(), fragment, fragment.getTag());
        // commitAllowingStateLoss lets the commit go through after the activity has saved its
        // state instead of throwing, at the cost that this change may not be restored.
        ft.commitAllowingStateLoss();

        // Entries are removed from the top down, after the transaction has been committed.
        for (int i = 0; i < count; i++) {
            fragmentStack.remove(fragmentStack.size() - 1);
        }
    }

    public void navigateBack() {
        if (activityRef == null || activityRef.get() == null)
            return;

        if (lockCount.intValue() != 0)
            return;

        // A lone entry means the first screen is visible, so the activity is closed instead of
        // leaving an empty container.
        if (fragmentStack.size() == 1) {
            fragmentStack.clear();
            activityRef.get().finish();
            return;
        }

        // An empty stack does nothing; with two or more entries, one is popped.
        if (!fragmentStack.isEmpty())
            popFragment();
    }

    /**
     * Pushes without custom animations, because both animation ids are 0.
     */
    public void showFragment(BaseFragment fragment) {
        showFragment(fragment, null, false, 0, 0);
    }

    /**
     * Puts fragment in the container under tag and pushes it; with replace set, the old top is
     * dropped first so the stack length stays the same.
     */
    public void showFragment(BaseFragment fragment, String tag, boolean replace, int enterAnim, int exitAnim) {
        if (activityRef == null || activityRef.get() == null)
            return;

        if (activityRef.get().getCurrentFocus() != null)
            ThreadUtils.hideKeyboard(activityRef.get().getCurrentFocus());

        BaseFragment top = null;

        if (!fragmentStack.isEmpty())
            top = fragmentStack.get(fragmentStack.size() - 1);

        // Custom animations are set only when both anim arguments are positive; the pair applied
        // is then picked by SDK level, with the half-translate exit from API 21 and the
        // full-translate exit below it.
        FragmentTransaction ft = activityRef.get().getSupportFragmentManager().beginTransaction();
        if (replace && top != null) {
            fragmentStack.remove(fragmentStack.size() - 1);
        }

        //set animation for transition
        if (enterAnim > 0 && exitAnim > 0)
            if (Build.VERSION.SDK_INT >= 21) {
                ft.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_half_translate);
            } else {
                ft.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_full_translate);
            }

        ft.replace(activityRef.get().getFragmentContainer().getId(), fragment, tag);
        ft.commitAllowingStateLoss();

        // The push happens after the commit, so the new fragment is the top entry checked by the
        // ad filter below.
        fragmentStack.add(fragment);

        // Each qualifying push builds a new InterstitialAd and overwrites the field; its listener
        // shows the ad as soon as it loads.
        if (AdConfig.adsEnabled && interstitialCount < 2) {
            if (AdConfig.adsEnabled && !adExcludedNames.contains(fragmentStack.get(fragmentStack.size() - 1).getClass().getSimpleName())) {
                interstitialAd = new InterstitialAd(activityRef.get());
                interstitialAd.setAdUnitId(activityRef.get().getString(R.string.interstitial_full_screen));
                interstitialAd.loadAd(activityRef.get().getAdRequest());
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showAdIfLoaded();
                    }
                });
            }
        }
    }

    /**
     * Shows whichever ad the field holds when a load finishes and counts it; does nothing if that
     * ad is not yet loaded.
     */
    private void showAdIfLoaded() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();//show it
            interstitialCount++;
        }
    }

    /**
     * Forward navigation that keeps the current top and pushes with the SDK-dependent slide
     * animations.
     */
    public void navigateTo(BaseFragment fragment) {
        if (Build.VERSION.SDK_INT >= 21) {
            showFragment(fragment, null, false, R.anim.fragment_in, R.anim.fragment_out_half_translate);
        } else {
            showFragment(fragment, null, false, R.anim.fragment_in, R.anim.fragment_out_full_translate);
        }
    }

    /**
     * Same as navigateTo, but replace is passed through so the current top can be swapped out
     * instead of kept.
     */
    public void navigateTo(BaseFragment fragment, boolean replace) {
        if (Build.VERSION.SDK_INT >= 21) {
            showFragment(fragment, null, replace, R.anim.fragment_in, R.anim.fragment_out_half_translate);
        } else {
            showFragment(fragment, null, replace, R.anim.fragment_in, R.anim.fragment_out_full_translate);
        }
    }

    /**
     * Must be called before navigating; replaces any earlier activity reference.
     */
    public void setActivity(MainActivity activity) {
        activityRef = new WeakReference<MainActivity>(activity);
    }
}

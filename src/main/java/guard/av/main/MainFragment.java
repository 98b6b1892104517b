/*
 * Hosts the main ViewPager and links its three tab pages to MainPresenter. Pages send requests
 * through MainView, and the presenter answers through TabCallbacks. Each answer is forwarded to
 * the page index that uses it, looked up in MainPagerAdapter's static map, whose entries' get()
 * may return null. Page 2 gets browsing and loading updates, page 0 gets counts and schedules,
 * pages 0 and 1 get engine-update events, and all three get the shared protection Toggle. It also
 * keeps the active_protection preference, AppInstalledService and the activity's navigation
 * selection in step.
 */
package guard.av.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import guard.antivirus.AVApplication;
import guard.antivirus.AdConfig;
import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.adapters.MainPagerAdapter;
import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.BrowseState;
import guard.antivirus.model.Toggle;
import guard.av.realtime.AppInstalledService;
import guard.av.scan.SettingsRepository;

import java.util.List;

public class MainFragment extends BaseFragment implements MainView, TabCallbacks {

  private ViewPager pager;
  private MainPagerAdapter pagerAdapter;

  private MainPresenter presenter;
  /**
   * -1 means no page has been selected yet, and onResume() then opens page 1.
   */
  private int currentPage = -1;
  /**
   * One Toggle object is shared with every page through bindTabState. Its enabled flag follows
   * active_protection when onCreateView syncs it and after each toggleProtection().
   */
  private Toggle tabState = new Toggle();

  private MainPagerAdapter createPagerAdapter() {
    return new MainPagerAdapter(getActivity(), getChildFragmentManager(), this);
  }

  public static MainFragment newInstance() {
    return new MainFragment();
  }

  /**
   * Pushes tabState to pages 1, 0 and 2 in that order, skipping any index absent from the map or
   * whose reference returns null. Pages not present at call time get the state only on a later
   * push.
   */
  private void updateTabStates() {
    if (MainPagerAdapter.getFragmentRefs().containsKey(1)
        && MainPagerAdapter.getFragmentRefs().get(1).get() != null) {
      MainPagerAdapter
          .getFragmentRefs()
          .get(1)
          .get()
          .bindTabState(tabState);
    }

    if (MainPagerAdapter.getFragmentRefs().containsKey(0)
        && MainPagerAdapter.getFragmentRefs().get(0).get() != null) {
      MainPagerAdapter
          .getFragmentRefs()
          .get(0)
          .get()
          .bindTabState(tabState);
    }

    if (MainPagerAdapter.getFragmentRefs().containsKey(2)
        && MainPagerAdapter.getFragmentRefs().get(2).get() != null) {
      MainPagerAdapter
          .getFragmentRefs()
          .get(2)
          .get()
          .bindTabState(tabState);
    }
  }

  /**
   * Carries the result of saveBrowseState; only page 2 receives it.
   */
  @Override
  public void onSelectionChanged(int selection) {
    if (MainPagerAdapter.getFragmentRefs().containsKey(2)
        && MainPagerAdapter.getFragmentRefs().get(2).get() != null) {
      MainPagerAdapter
          .getFragmentRefs()
          .get(2)
          .get()
          .onSelectionChanged(selection);
    }
  }

  /**
   * Pages 1 and 0 are told the engine update finished; page 2 is not.
   */
  @Override
  public void onEngineUpdateFinished() {
    if (MainPagerAdapter.getFragmentRefs().containsKey(1)
        && MainPagerAdapter.getFragmentRefs().get(1).get() != null) {
      MainPagerAdapter
          .getFragmentRefs()
          .get(1)
          .get()
          .onEngineUpdateFinished();
    }

    if (MainPagerAdapter.getFragmentRefs().containsKey(0)
        && MainPagerAdapter.getFragmentRefs().get(0).get() != null) {
      MainPagerAdapter
          .getFragmentRefs()
          .get(0)
          .get()
          .onEngineUpdateFinished();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Retaining the instance keeps currentPage and tabState across activity recreation, so
    // onResume can restore the last page. onCreateView still runs again and builds a new presenter
    // and adapter.
    setRetainInstance(true);
  }

  @Override
  public void toggleProtection() {
    /*
     * Flip the stored protection flag and start / stop the AppInstalledService to match it
     * */

    SharedPreferences preferences =
        AVApplication.getAppContext().getSharedPreferences("state_shared_preferences", 0);

    // A missing key counts as protection on, so before any toggle has been stored the first toggle
    // turns it off.
    boolean isActive = preferences.getBoolean("active_protection", true);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("active_protection", !isActive);
    // commit() writes synchronously, so the new flag is stored before the service is stopped or
    // started.
    editor.commit();
    tabState.setEnabled(!isActive);

    // isActive holds the value before the flip. If protection was on, it is now off and the
    // service is stopped; otherwise the service is started.
    if (isActive) {
      Intent in = new Intent(getActivity(), AppInstalledService.class);
      getActivity().stopService(in);
    } else {

      Intent in = new Intent(getActivity(), AppInstalledService.class);
      getActivity().startService(in);
    }

    // Push the new state to the tab fragments
    updateTabStates();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main, container, false);

    // The service is synced to the stored flag only when the app is activated or ads are enabled.
    // Otherwise tabState keeps its previous value and the service is neither started nor stopped
    // here.
    if (AVApplication.isActivated() || AdConfig.adsEnabled) {
      SharedPreferences preferences =
          AVApplication.getAppContext().getSharedPreferences("state_shared_preferences", 0);

      boolean isActive = preferences.getBoolean("active_protection", true);
      tabState.setEnabled(isActive);

      if (!isActive) {
        Intent in = new Intent(getActivity(), AppInstalledService.class);
        getActivity().stopService(in);
      } else {

        Intent in = new Intent(getActivity(), AppInstalledService.class);
        getActivity().startService(in);
      }
    }

    // Each view creation makes a new presenter with this fragment as its TabCallbacks, so its
    // results come back through the forwarding methods of this class.
    presenter = new MainPresenter(SettingsRepository.getInstance(), this);

    pager = view.findViewById(R.id.pager);
    pagerAdapter = createPagerAdapter();
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int i, float v, int i1) {}


          // Fires for swipes and for setCurrentItem calls that change the page. It records
          // currentPage, makes the activity's navigation item follow, and pushes tabState again to
          // whichever pages exist now.
          @Override
          public void onPageSelected(int position) {
            currentPage = position;
            setActivityTab(position);

            updateTabStates();

          }

          @Override
          public void onPageScrollStateChanged(int i) {}
        });

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * On page 2 with a live fragment, page 1 is selected if canLeave() is false and nothing changes
   * if it is true; either way the press is consumed. On page 2 without a live fragment, on page 0,
   * or with currentPage still -1, page 1 is selected and the press is consumed. Only on page 1
   * does the press reach BaseFragment.
   */
  @Override
  public boolean onBackPressed() {

    if (currentPage == 2) {
      if (MainPagerAdapter.getFragmentRefs().containsKey(2)
          && MainPagerAdapter.getFragmentRefs().get(2).get() != null) {
        if (!MainPagerAdapter
            .getFragmentRefs()
            .get(2)
            .get()
            .canLeave()) {
          selectPage(1);
        }

        return true;
      }
    }
    if (currentPage != 1) {
      selectPage(1);
      return true;
    }

    return super.onBackPressed();
  }

  /**
   * Loading is shown only on page 2, even for schedule requests whose results go to page 0.
   */
  @Override
  public void showLoading() {

    if (MainPagerAdapter.getFragmentRefs().containsKey(2)
        && MainPagerAdapter.getFragmentRefs().get(2).get() != null) {
      MainPagerAdapter.getFragmentRefs().get(2).get().showLoading();
    }
  }

  @Override
  public void hideLoading() {
    if (MainPagerAdapter.getFragmentRefs().containsKey(2)
        && MainPagerAdapter.getFragmentRefs().get(2).get() != null) {
      MainPagerAdapter.getFragmentRefs().get(2).get().hideLoading();
    }
  }

  /**
   * These delegations use presenter, which exists only after onCreateView has run.
   */
  @Override
  public void loadSchedule() {
    presenter.loadSchedule();
  }

  @Override
  public void onResume() {
    super.onResume();

    // A "tag" argument selects the start page once, then is reset to -1
    if (getArguments() != null && (Integer) getArguments().get("tag") != -1) {
      final int tag = (Integer) getArguments().get("tag");
      // Tags 0 and 1 are swapped relative to pages: tag 0 opens page 1, tag 1 opens page 0, and
      // any other value, such as 7, opens page 2.
      if (tag == 0) {
        setActivityTab(1);
        selectPage(1);
      } else if (tag == 1) {
        setActivityTab(0);
        selectPage(0);
      } else {
        setActivityTab(2);
        selectPage(2);
      }
      // Resetting to -1 makes a later onResume() restore currentPage instead of applying the tag again.
      getArguments().putInt("tag", -1);
    } else {
      // Restores the last recorded page: -1 and 1 both give page 1, 0 and 2 give themselves, and
      // any other value selects nothing.
      if (currentPage == -1) {
        setActivityTab(1);
        selectPage(1);
      } else if (currentPage == 1) {
        setActivityTab(1);
        selectPage(1);
      } else if (currentPage == 0) {
        setActivityTab(0);
        selectPage(0);
      } else if (currentPage == 2) {
        setActivityTab(2);
        selectPage(2);
      }
    }
  }

  /**
   * Pages 0 and 1 map to navigation items 1 and 0 in swapped order. Page 2 and any other value map
   * to item 2. The cast requires getActivity() to return a MainActivity.
   */
  public void setActivityTab(int page) {
    if (page == 0) {

      ((MainActivity) getActivity()).setNavigationSelectedItem(1);
    } else if (page == 1) {

      ((MainActivity) getActivity()).setNavigationSelectedItem(0);
    } else {

      ((MainActivity) getActivity()).setNavigationSelectedItem(2);
    }
  }

  @Override
  public void saveSchedule(AlarmModel schedule) {
    presenter.saveSchedule(schedule);
  }

  @Override
  public void onEntriesLoaded(List<BrowserEntry> entries) {
    if (MainPagerAdapter.getFragmentRefs().containsKey(2)
        && MainPagerAdapter.getFragmentRefs().get(2).get() != null) {
      MainPagerAdapter.getFragmentRefs().get(2).get().onEntriesLoaded(entries);
    }
  }

  @Override
  public void startEngineUpdate() {
    presenter.updateEngine();
  }

  /**
   * currentPage is also set here because onPageSelected does not fire when the pager is already on
   * that item.
   */
  @Override
  public void selectPage(int tag) {
    pager.setCurrentItem(tag);
    currentPage = tag;
  }

  @Override
  public void openFolder(BrowserEntry folder) {
    presenter.loadFolder(folder);
  }

  @Override
  public void onBrowseStateLoaded(BrowseState state) {

    if (MainPagerAdapter.getFragmentRefs().containsKey(2)
        && MainPagerAdapter.getFragmentRefs().get(2).get() != null) {
      MainPagerAdapter.getFragmentRefs().get(2).get().onBrowseStateLoaded(state);
    }
  }

  /**
   * The int from saveSchedule's callback goes to page 0 only.
   */
  @Override
  public void onCountChanged(int count) {

    if (MainPagerAdapter.getFragmentRefs().containsKey(0)
        && MainPagerAdapter.getFragmentRefs().get(0).get() != null) {
      MainPagerAdapter.getFragmentRefs().get(0).get().onCountChanged(count);
    }
  }

  /**
   * Pages 1 and 0 get the start notice, the same pages told in onEngineUpdateFinished.
   */
  @Override
  public void onEngineUpdateStarted() {
    if (MainPagerAdapter.getFragmentRefs().containsKey(1)
        && MainPagerAdapter.getFragmentRefs().get(1).get() != null) {
      MainPagerAdapter.getFragmentRefs().get(1).get().onEngineUpdateStarted();
    }

    if (MainPagerAdapter.getFragmentRefs().containsKey(0)
        && MainPagerAdapter.getFragmentRefs().get(0).get() != null) {
      MainPagerAdapter.getFragmentRefs().get(0).get().onEngineUpdateStarted();
    }
  }

  @Override
  public void loadBrowseState() {
    presenter.loadBrowseState();
  }

  /**
   * Returns the shared object itself, so the caller sees later flips, and any change the caller
   * makes reaches what the pages are given.
   */
  @Override
  public Toggle getServiceState() {
    return tabState;
  }

  @Override
  public void saveBrowseState(BrowseState state) {
    presenter.saveBrowseState(state);
  }

  @Override
  public void onScheduleLoaded(AlarmModel entry) {
    if (MainPagerAdapter.getFragmentRefs().containsKey(0)
        && MainPagerAdapter.getFragmentRefs().get(0).get() != null) {
      MainPagerAdapter.getFragmentRefs().get(0).get().onScheduleLoaded(entry);
    }
  }


}

/*
 * Hosts every screen in one activity. onCreate builds the drawer, toolbar and banner, hands itself
 * to the FragmentNavigator singleton and, on a fresh start, clears the navigator's stack and shows
 * InitializeFragment. Drawer taps go through openMenuItem, which either runs an entry action or
 * puts a new fragment on the navigator. Back presses go first to the drawer, then to the top
 * fragment, then to the navigator. requestDocumentTree shows the hint dialog, openDocumentTree
 * starts the system picker, and onActivityResult keeps the granted tree in preferences.
 */
package guard.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import guard.av.dialog.SdCardHintFragment;
import guard.av.initialize.InitializeFragment;
import guard.av.main.MainFragment;
import guard.av.menu.MenuEntry;
import guard.av.menu.NavigationAdapter;
import guard.av.menu.NavigationMenu;

import java.util.List;
import java.util.Locale;

/**
 * The only activity with screens: a drawer, a toolbar, the fragment container that
 * FragmentNavigator fills, and the banner. It starts on InitializeFragment.
 */
public class MainActivity extends AppCompatActivity implements DocumentTreeRequester {

    /**
     * Asks a MainActivity to show the folder grant hint, for hosts that can't show it themselves.
     */
    public static final String ACTION_REQUEST_DOCUMENT_TREE = "guard.antivirus.action.REQUEST_DOCUMENT_TREE";
    /**
     * Request code that onActivityResult matches to recognise the folder picker's result.
     */
    private static final int REQUEST_DOCUMENT_TREE = 4242;

    /**
     * True while this activity is resumed; real-time scans are skipped then.
     */
    public static boolean activityResumed;
    /**
     * A report id from the launch intent ("report_id"); non-zero opens that report after start-up.
     */
    public static long deepLinkId;
    public static boolean adsEnabled;

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private View fragmentContainer;
    private ListView navigationList;
    private NavigationAdapter navigationAdapter;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the resources used to inflate the
        // views already carry the chosen locale.
        applyLocale();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        fragmentContainer = findViewById(R.id.fragment_container);
        navigationList = findViewById(R.id.navigation_list);
        adView = findViewById(R.id.ad_view);

        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        // Must come after navigationList is found, since the adapter is set on it.
        refreshNavigationAdapter();
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the entry up by position in the current adapter, which
                // refreshNavigationAdapter may have replaced since the listener was set.
                openMenuItem(navigationAdapter.getItem(position).getMenuItem());
            }
        });

        // Done on every create, recreation included, so the singleton navigator always refers to
        // the current activity.
        FragmentNavigator.getInstance().setActivity(this);
        // Only on a fresh start. After recreation the stack is left alone and the launch intent is
        // not handled a second time.
        if (savedInstanceState == null) {
            // Read before InitializeFragment is shown; 0 when the extra is absent, which means
            // there is no report to open.
            deepLinkId = getIntent().getLongExtra("report_id", 0);
            getNavigator().fragmentStack.clear();
            getNavigator().showFragment(InitializeFragment.newInstance());
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Any other action, a normal launcher intent included, is ignored.
        if (ACTION_REQUEST_DOCUMENT_TREE.equals(intent.getAction())) {
            requestDocumentTree();
        }
    }

    /**
     * Applies the language chosen in Settings (pref "saved_locale") to this activity's and the
     * application's resources; without a choice the device language stays.
     */
    private void applyLocale() {
        String language = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .getString("saved_locale", null);
        // Null means no language was saved, so the device language is kept.
        if (language == null) {
            return;
        }
        // Example: a saved "de" makes German the default locale and updates both resource sets
        // below.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Both the activity's and the application's resources are updated, so strings fetched
        // through the application context follow the same language.
        for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Runs the entry's action, or opens its screen: the three MainFragment entries open their page
     * through the "tag" argument (their id), the others open on top of a fresh main screen.
     */
    private void openMenuItem(MenuEntry item) {
        // Closed first, so the drawer is shut whether an action or a screen follows.
        drawer.closeDrawers();
        if (item.action != null) {
            item.action.run(this);
            return;
        }
        BaseFragment fragment;
        try {
            // Needs an accessible no-argument constructor; a class without one throws
            // IllegalStateException here, which ends the tap in a crash.
            fragment = item.fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // MainFragment gets its page from the "tag" argument and replaces a cleared stack; every
        // other fragment goes through resetStack instead.
        if (fragment instanceof MainFragment) {
            Bundle args = new Bundle();
            args.putInt("tag", item.id);
            fragment.setArguments(args);
            getNavigator().fragmentStack.clear();
            getNavigator().showFragment(fragment, "MainFragment", true, 0, 0);
        } else {
            getNavigator().resetStack(fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume and cleared before super.onPause, so the flag is true only
        // while the activity is resumed.
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        List<BaseFragment> stack = getNavigator().fragmentStack;
        // The top fragment is the last element of the stack; a true return means it consumed the
        // press and the navigator is not asked.
        if (!stack.isEmpty() && stack.get(stack.size() - 1).onBackPressed()) {
            return;
        }
        getNavigator().navigateBack();
    }

    public FragmentNavigator getNavigator() {
        return FragmentNavigator.getInstance();
    }

    public View getFragmentContainer() {
        return fragmentContainer;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void lockDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Builds the drawer again, so entries that depend on the licence follow it.
     */
    public void refreshNavigationAdapter() {
        // Keeps the highlighted row across the rebuild. On the first build there is no adapter
        // yet, so the selection starts at 0.
        int selected = navigationAdapter != null ? navigationAdapter.getSelectedPosition() : 0;
        navigationAdapter = new NavigationAdapter(this, new NavigationMenu(this).getItems());
        navigationAdapter.setSelectedPosition(selected);
        navigationList.setAdapter(navigationAdapter);
    }

    public void setNavigationSelectedItem(int position) {
        navigationAdapter.setSelectedPosition(position);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public AdView getAdView() {
        return adView;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public AdRequest buildAdRequest() {
        return getAdRequest();
    }

    public void hideAdView() {
        adView.setVisibility(View.GONE);
    }

    public void showAdViewIfEnabled() {
        // Only ever shows the banner; hiding is left to hideAdView.
        if (AdConfig.adsEnabled) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the licence state: the trial's days left, or no licence for -1.
     */
    public void showLicenseScreen(int days) {
        // Example: days 5 gives the days-left text followed directly by 5; days -1 gives the
        // no-licence text. Zero still counts as days left.
        String message = days >= 0 ? getString(R.string.license_days_left) + days : getString(R.string.license_none);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens the report with id deepLinkId on top of a fresh main screen.
     */
    public void addDeepLink(BaseFragment fragment) {
        Bundle args = new Bundle();
        // deepLinkId is copied into the arguments and then reset to 0, so the same link opens only
        // once.
        args.putLong("report_id", deepLinkId);
        fragment.setArguments(args);
        deepLinkId = 0;
        // Undoes any lock set by lockDrawer, so the drawer can be opened on the report screen.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getNavigator().resetStack(fragment);
    }

    /**
     * The system folder picker; the granted tree is kept in pref "selected_document_tree".
     */
    public void openDocumentTree() {
        // The result comes back to onActivityResult under REQUEST_DOCUMENT_TREE.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_DOCUMENT_TREE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request, or a result with no URI leaves the stored tree
        // unchanged.
        if (requestCode == REQUEST_DOCUMENT_TREE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri tree = data.getData();
            // Persisting read and write access keeps the grant usable after a restart; without it
            // the stored URI string could no longer be opened.
            getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit()
                    .putString("selected_document_tree", tree.toString()).commit();
        }
    }

    @Override
    public void requestDocumentTree() {
        // Posted to the UI thread because callers may run on any thread and a dialog must be shown
        // from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdCardHintFragment.newInstance().show(getSupportFragmentManager(), "SdCardHintFragment");
            }
        });
    }
}

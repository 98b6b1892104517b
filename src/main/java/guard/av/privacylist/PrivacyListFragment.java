/*
 * Shows the installed apps in one risk category, with a title and description chosen for that
 * category. The category arrives as an int argument and is read in onCreateView. It is passed to
 * the presenter on every onResume, and the presenter calls back into showProgress, hideProgress
 * and showApps. Tapping a row opens the details screen for that app's package, and the back button
 * returns through the activity's navigator. The all-apps button opens a new instance of this
 * screen with category -1.
 */
package guard.av.privacylist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.adapters.ApplicationAdapter;
import guard.antivirus.model.AppEntry;
import guard.av.privacydetailslist.PrivacyDetailsListFragment;
import guard.av.views.DividerDecoration;
import guard.av.scan.CachedTaskRepository;

import java.util.ArrayList;
import java.util.List;

public class PrivacyListFragment extends BaseFragment implements PrivacyListView{


    private static final String TAG = PrivacyListFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the category and onCreateView reads it back.
     */
    private static final String ARG_CATEGORY = "app_category";


    @BindView(R.id.page_title)
    TextView title;
    @BindView(R.id.page_description)
    TextView description;
    @BindView(R.id.go_back_button)
    ImageView goBack;
    @BindView(R.id.all_apps_button)
    TextView allAppsButton;
    @BindView(R.id.apps_list)
    RecyclerView appsList;
    @BindView(R.id.progress)
    ProgressBar progress;
    /**
     * Created in onCreateView with an empty list and refilled by showApps on each load.
     */
    ApplicationAdapter adapter;


    private PrivacyListPresenter presenter;


    // category passed in the arguments, -1 for all apps
    private int appCategory;


    /**
     * Android recreates fragments through this constructor, so the category must travel in the
     * arguments Bundle rather than as a constructor parameter.
     */
    public PrivacyListFragment() {
        // Required empty public constructor
    }


    /**
     * Category values used by callers: -1 all apps, 0 safe, 1 low, 2 medium, 3 high, matching the
     * cases in showApps.
     */
    public static PrivacyListFragment newInstance(int category) {
        PrivacyListFragment fragment = new PrivacyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void showApps(List<AppEntry> appList) {
        // Any exception, such as a null activity once the fragment is detached, is printed and the
        // list is left unchanged.
        try {
            //setting the title and description according to app category
            switch (appCategory) {
                // The default branch catches -1 and any value outside 0 to 3. It is the only
                // branch that hides the all-apps button, because this screen already lists every
                // app.
                default:
                    //all apps
                    title.setText(getActivity().getResources().getString(R.string.all_apps_title));
                    allAppsButton.setVisibility(View.GONE);
                    description.setText(getActivity().getResources().getString(R.string.all_apps_description));
                    break;
                case 0:
                    //safe apps
                    title.setText(getActivity().getResources().getString(R.string.safe_apps_title));
                    description.setText(getActivity().getResources().getString(R.string.safe_apps_description));
                    break;
                case 1:
                    //low risk apps
                    title.setText(getActivity().getResources().getString(R.string.low_risk_title));
                    description.setText(getActivity().getResources().getString(R.string.low_risk_description));
                    break;
                case 2:
                    //medium risk apps
                    title.setText(getActivity().getResources().getString(R.string.medium_risk_title));
                    description.setText(getActivity().getResources().getString(R.string.medium_risk_description));
                    break;
                case 3:
                    //high risk apps
                    title.setText(getActivity().getResources().getString(R.string.high_risk_title));
                    description.setText(getActivity().getResources().getString(R.string.high_risk_description));
                    break;
            }

            Log.e(TAG, "setAppList: " + appList.size());
            // The presenter has already filtered and sorted the list, so the adapter only displays
            // it.
            adapter.updateItems(appList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int category = getArguments().getInt(ARG_CATEGORY);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_list, container, false);

        ButterKnife.bind(this, view);
        presenter = new PrivacyListPresenter(this, CachedTaskRepository.getInstance());

        // Falls back to -1, the all-apps view, when the key is absent.
        appCategory = getArguments().getInt(ARG_CATEGORY, -1);

        appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        RecyclerView.ItemDecoration itemDecoration = new DividerDecoration(divider);
        appsList.addItemDecoration(itemDecoration);
        // itemClickListener is a field initialiser, so it is set during construction and is
        // already non-null when it is handed to the adapter here.
        adapter = new ApplicationAdapter(getContext(), new ArrayList<AppEntry>(), itemClickListener);
        appsList.setAdapter(adapter);


        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onBackPressed() {
        ((MainActivity) getActivity()).getNavigator().navigateBack();
        return true;
    }


    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the details screen shows the repository's
        // current data.
        presenter.loadApps(appCategory);
    }


    @OnClick(R.id.go_back_button)
    public void goBack(View view) {
        onBackPressed();
    }


    @OnClick(R.id.all_apps_button)
    public void goToAllApps(View view) {
        PrivacyListFragment fragment = PrivacyListFragment.newInstance(-1);
        ((MainActivity) getActivity()).getNavigator().navigateTo(fragment, true);
    }


    /**
     * Opens the details screen keyed by the tapped app's package name.
     */
    OnAppClickListener itemClickListener = new OnAppClickListener() {
        @Override
        public void onAppClick(AppEntry app) {
            ((MainActivity) getActivity()).getNavigator().navigateTo(PrivacyDetailsListFragment.newInstance(app.getPackageName()));
        }
    };


    public interface OnAppClickListener {
        void onAppClick(AppEntry app);
    }


}

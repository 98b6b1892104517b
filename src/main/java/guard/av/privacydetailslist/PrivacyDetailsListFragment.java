/*
 * Shows one installed app's icon, name, score and permission list, with a button that hands off to
 * the system uninstall or app settings screen. The package name travels in the "app" argument set
 * by newInstance and read in onCreate. onCreateView binds the views and builds the presenter and
 * adapter, and onStart asks the presenter to load, which answers through showDetails. Back
 * navigation and uninstall both go through MainActivity's navigator, so the fragment must be
 * hosted by that activity.
 */
package guard.av.privacydetailslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import guard.antivirus.AVApplication;
import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.adapters.PermissionAdapter;
import guard.antivirus.model.AppEntry;
import guard.av.scan.CachedTaskRepository;
import guard.av.views.DividerDecoration;

import java.util.ArrayList;

public class PrivacyDetailsListFragment extends BaseFragment implements PrivacyDetailsView {
    private PrivacyDetailsPresenter presenter;
    private PermissionAdapter permissionAdapter;

    /**
     * Set by showDetails and null until loading answers. Its count decides which intent uninstall
     * sends.
     */
    private AppEntry appDetails;
    private String appPackage;

    @BindView(R.id.details_app_icon) ImageView icon;
    @BindView(R.id.go_back_button) ImageView goBack;
    @BindView(R.id.details_app_name) TextView title;
    @BindView(R.id.no_permissions_warning) TextView noPermissionsWarning;
    @BindView(R.id.details_app_description) TextView description;
    @BindView(R.id.app_details_list) RecyclerView permissionsList;
    @BindView(R.id.uninstall_app) TextView uninstallButton;

    public static PrivacyDetailsListFragment newInstance(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("app", packageName);
        PrivacyDetailsListFragment privacyDetailsListFragment = new PrivacyDetailsListFragment();
        privacyDetailsListFragment.setArguments(bundle);
        return privacyDetailsListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appPackage has to arrive through these arguments, since onCreateView and onStart both
        // use it.
        if(getArguments() != null) {
            appPackage = getArguments().getString("app");
        }
    }

    /**
     * Any exception while filling the views, for example when the fragment is no longer attached,
     * is printed and leaves the screen partly filled.
     */
    @Override
    public void showDetails(AppEntry details) {
        appDetails = details;

        try {
            icon.setImageDrawable(details.getIcon());
            title.setText(details.getName());
            // The score line is the localized label followed by the entry's priority.
            String text =  getContext().getString(R.string.score) + details.getPriority();

            // A null category with a non-zero count appends the unknown-source warning to the
            // description.
            if(details.getCategory() == null && details.getCount() != 0){
                text += getString( R.string.app_from_unknown_source_warning);
            }

            description.setText(text);

            // Both branches hand the list to the adapter, and only the warning's visibility
            // differs. An app with neither level-1 nor level-0 permissions arrives here with an
            // empty list, because the presenter then drops both headers.
            if(details.getEntries().size() > 0) {
                noPermissionsWarning.setVisibility(View.GONE);
                permissionAdapter.setItems(details.getEntries());
            }else{
                noPermissionsWarning.setVisibility(View.VISIBLE);
                permissionAdapter.setItems(details.getEntries());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_details_list, container, false);

        ButterKnife.bind(this, view);

        // A new presenter is built on each view creation, always using the shared
        // CachedTaskRepository instance.
        presenter = new PrivacyDetailsPresenter(this, CachedTaskRepository.getInstance());
        permissionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration itemDecorator = new DividerDecoration(divider);
        permissionsList.addItemDecoration(itemDecorator);
        permissionAdapter = new PermissionAdapter(getContext(), new ArrayList<>());
        permissionsList.setAdapter(permissionAdapter);

        // Hides the uninstall button when the app shown is this app itself.
        if(appPackage.equalsIgnoreCase(getContext().getPackageName())){
            uninstallButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        ((MainActivity) getActivity()).getNavigator().navigateBack();
        return true;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading runs on every start, so returning to this screen reloads the details.
        presenter.loadDetails(appPackage);
    }

    @OnClick(R.id.go_back_button) public void goBack(View v){
        onBackPressed();
    }


    /**
     * A loaded entry with count 0 opens the app's system settings page instead of the uninstall
     * prompt. Before details arrive, appDetails is null and the delete intent is used.
     */
    @OnClick(R.id.uninstall_app) public void uninstall(View v) {

        String action = Intent.ACTION_DELETE;
        if (appDetails != null && appDetails.getCount() == 0){
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        }
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + appPackage));
        AVApplication.getInstance().startActivity(intent);

        // Sets the repository's static needsRefresh flag, then leaves this screen right away while
        // the system screen opens on its own.
        CachedTaskRepository.needsRefresh = true;
        ((MainActivity)getActivity()).getNavigator().navigateBack();
    }
}

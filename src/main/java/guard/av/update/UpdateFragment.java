/*
 * Shows the update screen: the installed definitions version and its age, the installed app
 * version against the store's latest, and buttons to update definitions or open the store listing.
 * An UpdatePresenter on the shared SettingsRepository fetches each value and calls
 * onCurrentVersion, onLatestVersion or onDefinitionsInfo, which store it in a field and redraw
 * everything through refreshViews. The fragment is retained, so the cached fields outlive
 * configuration changes and onResume fetches only what is still null. Progress bar 1 belongs to
 * definitions work and bar 2 to version lookups.
 */
package guard.av.update;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.scan.SettingsRepository;

import java.util.Date;

public class UpdateFragment extends BaseFragment implements UpdateView {

    private UpdatePresenter presenter;

    @BindView(R.id.text_first_line_1)
    TextView currentDefinitionVersion;
    @BindView(R.id.text_second_line_1)
    TextView definitionUpdateStatus;

    @BindView(R.id.text_first_line_2)
    TextView currentAppVersion;
    @BindView(R.id.text_second_line_2)
    TextView appUpdateStatus;

    @BindView(R.id.button_update_definitions)
    TextView definitionsUpdateButton;
    @BindView(R.id.button_update_app)
    TextView appUpdateButton;

    @BindView(R.id.progress_bar_1)
    ProgressBar progress1;
    @BindView(R.id.progress_bar_2)
    ProgressBar progress2;

    /**
     * Cached results; null means not yet loaded and makes onResume fetch that value.
     */
    private String latestVersion;
    private String currentVersion;
    private String definitionVersion;
    private Date definitionDate;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        ButterKnife.bind(this, view);

        presenter = new UpdatePresenter(SettingsRepository.getInstance(), this);

        return view;
    }

    /**
     * Whole days since definitionDate, truncated. A date 50 hours old gives 180,000,000 ms / 1000
     * / 60 / 60 / 24 = 2, shown as "2" plus days_suffix. Under a day, or a future date, shows
     * today, and no date shows update_unknown.
     */
    private String formatDefinitionAge() {
        Date currentDate = new Date();
        String date = getString(R.string.update_unknown);
        if (definitionDate != null) {
            long diff = currentDate.getTime() - definitionDate.getTime();
            long daysUpdate = diff / 1000L / 60L / 60L / 24L;
            if (daysUpdate > 0) {
                date = String.valueOf(daysUpdate) + getString(R.string.days_suffix);
            } else {
                date = getString(R.string.today);
            }
        }
        return date;
    }

    private void refreshViews() {
        try {
            // Missing values are drawn as empty text, so the screen can be redrawn before every
            // result has arrived.
            String currVers = currentVersion == null ? "" : currentVersion;
            String availVers = definitionVersion == null ? "" : definitionVersion;
            String defVersLine = getString(R.string.definition_version);
            currentDefinitionVersion.setText(defVersLine + availVers);

            String defDupDateLine = getString(R.string.definition_last_update);
            definitionUpdateStatus.setText(defDupDateLine + formatDefinitionAge());

            String str = getString(R.string.shield_version_text) + currVers;
            Spannable wordToSpan = new SpannableString(str);

            // Colors from the first occurrence of the version to the end of the line; with an
            // empty version indexOf returns 0, so the whole line is colored.
            wordToSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorAccent)), str.indexOf(currVers), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            currentAppVersion.setText(wordToSpan);

            // The status is left untouched until both versions are known; any string difference
            // counts as not installed.
            if (latestVersion != null && currentVersion != null) {
                if (latestVersion.equals(currentVersion)) {
                    appUpdateStatus.setText(R.string.update_status_installed);
                }
                else {
                    appUpdateStatus.setText(R.string.update_status_not_installed);
                }
            }
        }
        catch (Exception ignored) {
            // Any exception, such as getActivity() returning null while detached, is printed and
            // the rest of the refresh skipped.
            ignored.printStackTrace();
        }
    }

    @Override
    public void onCurrentVersion(String version) {
        currentVersion = version;
        refreshViews();
    }

    @Override
    public void onLatestVersion(String version) {
        latestVersion = version;
        refreshViews();
    }

    @Override
    public void onDefinitionsInfo(String version, Date date) {
        definitionVersion = version;
        definitionDate = date;
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(6);

        // Only missing values are fetched; refreshViews below then draws whatever is cached
        // straight away.
        if (definitionDate == null || definitionVersion == null)
            presenter.loadDefinitionInfo();

        if (currentVersion == null)
            presenter.loadCurrentVersion();

        if (latestVersion == null)
            presenter.loadLatestVersion();
        refreshViews();
    }

    @Override
    public void showProgress(int idx) {
        // Any index other than 1 drives bar 2.
        if(idx == 1)
            progress1.setVisibility(View.VISIBLE);
        else
            progress2.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress(int idx) {
        if(idx == 1)
            progress1.setVisibility(View.INVISIBLE);
        else
            progress2.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.button_update_app)
    public void updateApp(View view) {
        // Does nothing until both versions are known; equal versions only show a toast.
        if (currentVersion != null && latestVersion != null) {
            if (currentVersion.equals(latestVersion)) {
                Toast.makeText(getActivity(), "Latest version already installed", Toast.LENGTH_SHORT).show();
            } else {
                presenter.installApp();
            }
        }
    }

    @OnClick(R.id.button_update_definitions)
    public void updateDefinitions(View view) {
        presenter.updateDefinitions();
    }

    @Override
    public void onDefinitionsUpdated(boolean success) {
        // Reloads the info whatever the success flag is; this reload also hides bar 1, which
        // updateDefinitions left visible.
        presenter.loadDefinitionInfo();
    }
}

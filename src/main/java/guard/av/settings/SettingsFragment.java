/*
 * Shows the settings screen: an active-protection switch, an update-interval spinner, a language
 * spinner and a reset-ignored button. Reads and writes go through a SettingsPresenter built on the
 * shared SettingsRepository. onCreateView binds the views, builds the presenter, handles the
 * host's ad view and restores the saved language. onResume asks the presenter to load settings,
 * and onSettingsLoaded shows them and only then attaches the listeners that send edits back. The
 * language choice bypasses the presenter: it is kept in a private SharedPreferences file under
 * saved_locale and takes effect by recreating the activity.
 */
package guard.av.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import guard.antivirus.AdConfig;
import guard.antivirus.AVApplication;
import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.scan.SettingsRepository;
import guard.antivirus.model.ScanResult;

public class SettingsFragment extends BaseFragment implements SettingsView {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    private Unbinder unbinder;

    private SettingsPresenter presenter;
    /**
     * Private preferences file opened in onCreateView; it holds the saved_locale code that both
     * restoreLanguageSelection and the language listener use.
     */
    private SharedPreferences prefs;

    @BindView(R.id.ap_switch)
    SwitchCompat apSwitch;

    @BindView(R.id.au_dropdown)
    Spinner auSpinner;
    @BindView(R.id.languages_dropdown)
    Spinner languagesSpinner;

    @BindView(R.id.reset_ignored)
    TextView resetIgnoredButton;

    /**
     * Maps the saved locale code to its spinner position, e.g. a saved "pt" selects position 8. A
     * code not in the list leaves pos at 0, which shows English. The order here must match the
     * position-to-code table in setupListeners, or a choice would be restored to the wrong entry.
     */
    private void restoreLanguageSelection() {
        final String lang = prefs.getString("saved_locale", "en");
        int pos = 0;
        switch (lang) {
            case "en":
                pos = 0;
                break;
            case "ru":
                pos = 1;
                break;
            case "da":
                pos = 2;
                break;
            case "de":
                pos = 3;
                break;
            case "es":
                pos = 4;
                break;
            case "fr":
                pos = 5;
                break;
            case "ja":
                pos = 6;
                break;
            case "nl":
                pos = 7;
                break;
            case "pt":
                pos = 8;
                break;
        }
        // Null only after onDestroyView has unbound the views.
        if (languagesSpinner != null)
            languagesSpinner.setSelection(pos);
    }

    @Override
    public void onSettingsLoaded(ScanResult result) {
        // With ads disabled and protection unavailable, the switch is forced off and greyed so it
        // can't be turned on; in every other case it mirrors the loaded flag.
        if (AdConfig.adsEnabled == true) {
            apSwitch.setChecked(result.isApEnabled());
        } else {
            if (AVApplication.isProtectionAvailable() == false) {
                apSwitch.setChecked(false);
                apSwitch.setEnabled(false);
            } else {
                apSwitch.setChecked(result.isApEnabled());
            }
        }
        // getAuIndex is used directly as a spinner position, so it must be a valid position in the
        // au_dropdown adapter.
        auSpinner.setSelection(result.getAuIndex());

        // listeners are attached only after the loaded values are shown
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Running this in a later main-thread message keeps the setChecked and
                // setSelection calls above from reaching the presenter as user edits. Each loaded
                // result posts this again, replacing the earlier listeners rather than adding
                // more.
                setupListeners();
            }
        });

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * The dialog can't be dismissed with back or an outside touch; only Yes clears the ignore list
     * through the presenter, while No just closes it.
     */
    @OnClick(R.id.reset_ignored)
    public void resetIgnored(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.reset_ignore_list))
                .setMessage(R.string.are_you_sure)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                presenter.resetIgnoredList();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, with its presenter and prefs, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Views must be bound before restoreLanguageSelection touches the spinner. The Unbinder is
        // kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);

        presenter = new SettingsPresenter(SettingsRepository.getInstance(), this);
        prefs = getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        // Applies only when the host is MainActivity. With ads on, an ad is requested unless the
        // banner is already shown; with ads off, the banner is removed from the layout with GONE.
        if (AdConfig.adsEnabled) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity act = (MainActivity) getActivity();
                if (act.getAdView().isShown() == false)
                    act.getAdView().loadAd(act.buildAdRequest());
            }
        } else {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity act = (MainActivity) getActivity();
                act.getAdView().setVisibility(View.GONE);
            }
        }

        // Runs before any listener is attached, so this restore is not handled as a new choice.
        restoreLanguageSelection();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, which setupListeners and
        // restoreLanguageSelection check for.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(7);
        // Reloads on every resume, so listeners are attached again once the fresh values are
        // shown.
        presenter.loadSettings();
    }

    private void setupListeners() {
        if (apSwitch != null)
            apSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle goes straight to the presenter, which passes it to
                    // setActiveProtection.
                    presenter.setApEnabled(isChecked);
                }
            });
        if (auSpinner != null)
            auSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The spinner position is passed on unchanged as the interval index.
                    presenter.setUpdateIntervalIndex(i);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        if(languagesSpinner != null)
        languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reverse of restoreLanguageSelection: position to code, e.g. position 3 gives
                // "de", with any position past 8 falling back to "en".
                String locale = "en";
                switch (i) {
                    case 0:
                        locale = "en";
                        break;
                    case 1:
                        locale = "ru";
                        break;
                    case 2:
                        locale = "da";
                        break;
                    case 3:
                        locale = "de";
                        break;
                    case 4:
                        locale = "es";
                        break;
                    case 5:
                        locale = "fr";
                        break;
                    case 6:
                        locale = "ja";
                        break;
                    case 7:
                        locale = "nl";
                        break;
                    case 8:
                        locale = "pt";
                        break;
                }
                Log.e(TAG, "onItemSelected: locale selected : " + locale);
                // set language
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("saved_locale", locale);
                editor.apply();
                // The new code is read only when the activity is rebuilt, so the preference is
                // written before recreate.
                getActivity().recreate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}

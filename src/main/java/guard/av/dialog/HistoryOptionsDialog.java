/*
 * Lets the user choose between keeping all history and deleting it after 0 to 30 days, starting
 * from the value the listener reports as saved. The constructor inflates and sizes the dialog,
 * then bindViews fills the spinner, checks the matching radio button and wires the buttons. OK
 * reports -1 for keep all or the chosen day count, while cancel closes without a callback.
 */
package guard.av.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import guard.antivirus.R;

/**
 * Dialog for choosing whether history is kept or deleted after a number of days
 */
public class HistoryOptionsDialog extends Dialog {

    /**
     * Supplies the stored choice before display and receives the new one when OK is pressed.
     */
    private final HistoryOptionsListener threatDialog;
    private TextView okButton;
    private TextView cancelButton;
    private Spinner daysSpinner;
    private RadioGroup optionGroup;
    private RadioButton keepAllRadio;
    private RadioButton deleteAfterRadio;
    /**
     * Index i holds the value i, so a spinner position equals its day count, e.g. position 7 means
     * 7 days.
     */
    private Integer [] dayValues  = new Integer[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
    private final Context context;
    private int selectedOption;

    public HistoryOptionsDialog(final Context context, final HistoryOptionsListener threatDialog) {
        super(context);
        this.threatDialog = threatDialog;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_history_options);
        configureWindow();
        bindViews();
    }

    private void bindViews() {
        okButton = (TextView) findViewById(R.id.ok_button);
        cancelButton = (TextView) findViewById(R.id.cancel_button);

        daysSpinner = (Spinner) findViewById(R.id.days_dropdown);
        ArrayAdapter<Integer> adapter =
                new ArrayAdapter<>(context, R.layout.spinner_row, dayValues);

        daysSpinner.setAdapter(adapter);

        optionGroup = (RadioGroup) findViewById(R.id.pick_option_radio_group);
        keepAllRadio = (RadioButton) findViewById(R.id.radio_keep_all);
        deleteAfterRadio = (RadioButton) findViewById(R.id.radio_delete_after);

        // Any value other than -1 is used directly as the spinner position, so it must lie in 0 to
        // 30 to match an entry.
        selectedOption = threatDialog.getSavedOption();

        // -1 means keep all
        if (selectedOption == -1) {
            keepAllRadio.setChecked(true);
        } else {
            deleteAfterRadio.setChecked(true);
            daysSpinner.setSelection(selectedOption);
        }

        setListeners();
    }

    /**
     * Sizes the window to its content over a transparent background, so only the inflated layout
     * is visible.
     */
    private void configureWindow() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);
    }

    private void setListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete-after sends the spinner position as the day count; otherwise -1 signals
                // keep all, the same convention getSavedOption uses.
                if (deleteAfterRadio.isChecked()) {
                    threatDialog.onOptionSelected(daysSpinner.getSelectedItemPosition());
                } else {
                    threatDialog.onOptionSelected(-1);
                }

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * The same encoding is used in both directions: -1 for keep all, otherwise a day count from 0
     * to 30.
     */
    public interface HistoryOptionsListener {
        void onOptionSelected(int days);
        int getSavedOption();
    }
}

/*
 * Lets the user pick the days and a time of day for a scheduled scan and hands the result, as an
 * AlarmModel, to the main view. The schedule field is the shared state. onScheduleLoaded replaces
 * it and refreshViews copies it into the hour, minute and AM/PM labels and the seven day boxes,
 * while saves go the other way and read those views back into it. Time edits come through a picker
 * whose onTimeSet rewrites the labels only, so nothing is stored until the schedule button runs
 * scheduleScan, which posts a save delayed by 500 ms. Saves are posted only while the page is
 * resumed and not being refreshed, and onDestroyView flushes a waiting save before the views are
 * unbound.
 */
package guard.av.main;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import guard.antivirus.R;
import guard.av.dialog.TimePickerFragment;
import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.Toggle;

import java.util.HashSet;
import java.util.List;

public class ScheduledScanFragment extends DefaultMainFragment implements TimePickerDialog.OnTimeSetListener {


    private static final String TAG = ScheduledScanFragment.class.getSimpleName();
    @BindViews(value = {R.id.check_box_monday, R.id.check_box_tuesday, R.id.check_box_wednesday, R.id.check_box_thursday,
            R.id.check_box_friday, R.id.check_box_saturday, R.id.check_box_sunday}) List<CheckBox> daysCheckBoxes;
    @BindView(R.id.select_hours) TextView selectHours;
    @BindView(R.id.select_minutes) TextView selectMinutes;
    @BindView(R.id.select_period) TextView selectPeriod;
    @BindView(R.id.check_box_monday) CheckBox selectMonday;
    @BindView(R.id.check_box_tuesday) CheckBox selectTuesday;
    @BindView(R.id.check_box_wednesday) CheckBox selectWednesday;
    @BindView(R.id.check_box_thursday) CheckBox selectThursday;
    @BindView(R.id.check_box_friday) CheckBox selectFriday;
    @BindView(R.id.check_box_saturday) CheckBox selectSaturday;
    @BindView(R.id.check_box_sunday) CheckBox selectSunday;
    @BindView(R.id.schedule_scan_button)
    TextView scheduleScanButton;
    /**
     * Built from zeros and an empty day set. onScheduleLoaded replaces it with the loaded
     * schedule, and both refreshViews and saves work on whichever object is current.
     */
    private AlarmModel schedule = new AlarmModel(0, 0,
            0, 0, new HashSet<Integer>());
    /**
     * Created in onCreateView on the UI thread, so the delayed save also runs there and may touch
     * the views.
     */
    private Handler handler;
    /**
     * The save still waiting on the handler, if any. onDestroyView runs it at once, so a save
     * tapped just before leaving the page still reads the views and happens.
     */
    private Runnable pendingSave;
    private Unbinder unbinder;
    /**
     * Raised by refreshViews while it writes the views; saveSchedule posts nothing while it is
     * set.
     */
    private boolean updatingViews;
    /**
     * True between onResume and onPause. saveSchedule posts nothing outside that window, so a save
     * requested while paused is dropped.
     */
    private boolean resumed = false;

    /**
     * Left-pads values below 10 with one zero for the time labels: 7 gives "07", while 12 stays
     * "12".
     */
    private String padTwoDigits(int number) {
        String res = Integer.toString(number);
        if (number < 10) {
            return "0" + res;
        } else {
            return res;
        }
    }

    /**
     * Maps the AM/PM label to the meridiem index: exactly "AM" gives 0, and any other text,
     * including "PM", gives 1.
     */
    private int periodToIndex(String period) {
        if (period.equals("AM")) {
            return 0;
        } else {
            return 1;
        }
    }

    public static ScheduledScanFragment newInstance() {
        ScheduledScanFragment fragment = new ScheduledScanFragment();
        return fragment;
    }

    private void setupExtras() {

    }


    /**
     * Debounces saves: every call first drops whatever this handler still has queued, then queues
     * a new save 500 ms out, so three taps within half a second end in a single save. The runnable
     * reads the views when it runs, not when it is posted, so it stores whatever is on screen at
     * that moment.
     */
    private void saveSchedule() {
        if (!updatingViews && resumed) {

            handler.removeCallbacksAndMessages(null);
            pendingSave = new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so onDestroyView does not run a save that has already
                    // started.
                    pendingSave = null;
                    try {

                        // Day values follow java.util.Calendar (SUNDAY = 1 ... SATURDAY = 7)
                        schedule.getDays().clear();
                        if (selectMonday.isChecked()) {
                            schedule.getDays().add(2);
                        }
                        if (selectTuesday.isChecked()) {
                            schedule.getDays().add(3);
                        }
                        if (selectWednesday.isChecked()) {
                            schedule.getDays().add(4);
                        }
                        if (selectThursday.isChecked()) {
                            schedule.getDays().add(5);
                        }
                        if (selectFriday.isChecked()) {
                            schedule.getDays().add(6);
                        }
                        if (selectSaturday.isChecked()) {
                            schedule.getDays().add(7);
                        }
                        if (selectSunday.isChecked()) {
                            schedule.getDays().add(1);
                        }

                        // Hours are stored as 0 to 11 plus a meridiem. The label "12" becomes 0,
                        // so 12:30 PM is saved as hour 0, minute 30, meridiem 1, and 03:15 PM as
                        // hour 3, meridiem 1.
                        schedule.setHour(toHour24(Integer.parseInt(selectHours.getText().toString())));
                        schedule.setMinute(Integer.parseInt(selectMinutes.getText().toString()));
                        schedule.setSecond(0);
                        schedule.setMeridiem(periodToIndex(selectPeriod.getText().toString()));

                        // The day set, the time and zero seconds are all written into the current
                        // schedule object before it goes to the main view.
                        getMainView().saveSchedule(schedule);

                    } catch (Exception e) {
                        // A label that is not a number makes parseInt throw, and the save is then
                        // skipped with only a stack trace; by that point the day set has already
                        // been rewritten.
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(pendingSave, 500);


        }
    }

    private void setupDayListeners() {
        for (CheckBox checkBox : daysCheckBoxes) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        }
    }

    /**
     * All three time labels open the same picker, which edits hour, minute and period together.
     */
    private void setupTimeClicks() {
        selectHours.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimePicker();
                    }
                }
        );
        selectMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        selectPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

    }

    /**
     * Rebuilds the picker's 24-hour start value from the labels. The 12 is mapped to 0 and 12 is
     * added for PM, so "12" AM opens at 0, "12" PM at 12 and "03" PM at 15. It also writes that
     * time into the schedule without touching its days. Any parse failure is printed, and no
     * picker appears.
     */
    private void showTimePicker() {
        try {
            schedule.setHour(toHour24(Integer.parseInt(selectHours.getText().toString())));
            schedule.setMinute(Integer.parseInt(selectMinutes.getText().toString()));
            schedule.setSecond(0);
            schedule.setMeridiem(periodToIndex(selectPeriod.getText().toString()));

            int hour = toHour24(Integer.parseInt(selectHours.getText().toString()));
            int hourOfDay;
            if (periodToIndex(selectPeriod.getText().toString()) == 0) {
                hourOfDay = hour;
            } else {
                hourOfDay = hour + 12;
            }
            int minute = Integer.parseInt(selectMinutes.getText().toString());
            // This fragment is passed as the listener, so the chosen time comes back through
            // onTimeSet.
            TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(ScheduledScanFragment.this, hourOfDay, minute);
            timePickerFragment.show(getFragmentManager(), "Time Picker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current schedule into the views. Every day box is cleared before the stored days
     * are checked again, so any day absent from the set ends up unchecked.
     */
    private void refreshViews() {
        if (schedule == null) {
            return;
        } else {
            // Set before the writes and lowered after the try block, so it is reset even when a
            // write throws.
            updatingViews = true;
            try {

                // Stored hour 0 is shown as 12, so hour 0 with meridiem 1 appears as "12" and
                // "PM".
                selectHours.setText(padTwoDigits(toHour12(schedule.getHour())));
                selectMinutes.setText(padTwoDigits(schedule.getMinute()));
                selectPeriod.setText(periodText(schedule.getMeridiem()));

                for (CheckBox tempCheckBox : daysCheckBoxes) {
                    tempCheckBox.setChecked(false);
                }
                if (schedule.getDays().contains(2)) {
                    selectMonday.setChecked(true);
                }
                if (schedule.getDays().contains(3)) {

                    selectTuesday.setChecked(true);
                }
                if (schedule.getDays().contains(4)) {
                    selectWednesday.setChecked(true);
                }
                if (schedule.getDays().contains(5)) {
                    selectThursday.setChecked(true);
                }
                if (schedule.getDays().contains(6)) {
                    selectFriday.setChecked(true);
                }
                if (schedule.getDays().contains(7)) {
                    selectSaturday.setChecked(true);
                }
                if (schedule.getDays().contains(1)) {
                    selectSunday.setChecked(true);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatingViews = false;
        }
    }

    /**
     * Only 0 is AM; any other meridiem value is shown as PM.
     */
    private String periodText(int meridiem) {
        if (meridiem == 0) {
            return "AM";
        } else {
            return "PM";
        }
    }

    /**
     * Turns the label hour 12 into 0 and leaves 1 to 11 unchanged; toHour12 undoes this.
     */
    private int toHour24(int number) {
        if (number == 12) {
            return 0;
        } else {
            return number;
        }
    }

    private int toHour12(int number) {
        if (number == 0) {
            return 12;
        } else {
            return number;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scheduled_scan, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The handler must exist before any save can be posted. refreshViews then shows the
        // current schedule object until the loaded one arrives.
        handler = new Handler();
        setupDayListeners();
        setupTimeClicks();
        refreshViews();
        setupExtras();

        return view;
    }

    @Override
    public void onDestroyView() {
        // A save still waiting is cancelled on the handler and run now, before unbind nulls the
        // view fields it reads. Run after unbinding, it would throw inside its own catch and the
        // user's choice would be lost.
        if (pendingSave != null) {
            handler.removeCallbacks(pendingSave);
            pendingSave.run();
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onEngineUpdateStarted() {

    }

    @Override
    public void onScheduleLoaded(AlarmModel item) {
        // The loaded object is kept, and later saves and showTimePicker write into this same
        // instance.
        schedule = item;
        refreshViews();
    }

    @Override
    public void bindTabState(Toggle state) {

    }

    @Override
    public void onEngineUpdateFinished() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops further saves from being posted once the page leaves the foreground.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        resumed = true;

        try {
            // The schedule is requested again on every resume. Failures are printed, and the views
            // keep their previous values.
            getMainView().loadSchedule();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the boxes themselves rather than the schedule, so the result reflects edits that have
     * not been saved yet.
     */
    public boolean hasAnyDaySelected(){

        return selectMonday.isChecked() ||
                selectTuesday.isChecked() ||
                selectWednesday.isChecked() ||
                selectThursday.isChecked() ||
                selectFriday.isChecked() ||
                selectSaturday.isChecked() ||
                selectSunday.isChecked();

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        try {
            if (hourOfDay > 11) {
                selectPeriod.setText("PM");
                hourOfDay = hourOfDay - 12;
            } else {
                selectPeriod.setText("AM");
            }

            selectHours.setText(padTwoDigits(toHour12(hourOfDay)));
            selectMinutes.setText(padTwoDigits(minute));
        } catch (Exception e) {

        }
    }

    /**
     * Both branches save. With no day checked, the saved day set is empty and the toast reports
     * the scheduled scan as off. The toast appears at once, while the save itself runs 500 ms
     * later.
     */
    @OnClick(R.id.schedule_scan_button)
    public void scheduleScan(){
        if (hasAnyDaySelected()){
            saveSchedule();
            Toast.makeText(getActivity(),R.string.scan_scheduled,Toast.LENGTH_LONG).show();
        }else{
            saveSchedule();
            Toast.makeText(getActivity(),R.string.scheduled_scan_is_off,Toast.LENGTH_LONG).show();

        }
    }
}

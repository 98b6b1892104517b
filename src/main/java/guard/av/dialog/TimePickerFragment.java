package guard.av.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import guard.antivirus.R;

/**
 * Hour, minute and listener are set only through newInstance and kept in plain fields. A listener
 * that is a fragment is also made the target fragment, so a picker recreated with its screen still
 * delivers the time; the picker's own saved state keeps the time it shows.
 */
public class TimePickerFragment extends DialogFragment {
  private int hour;
  private int minute;
  private OnTimeSetListener listener;

  public static TimePickerFragment newInstance(
      OnTimeSetListener listener, int hour, int minute) {
    TimePickerFragment fragment = new TimePickerFragment();
    fragment.setListener(listener);
    if (listener instanceof Fragment) {
      fragment.setTargetFragment((Fragment) listener, 0);
    }
    fragment.setHour(hour);
    fragment.setMinute(minute);
    return fragment;
  }

  private void setHour(int hour) {
    this.hour = hour;
  }

  private void setListener(OnTimeSetListener listener) {
    this.listener = listener;
  }

  private void setMinute(int minute) {
    this.minute = minute;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // false shows a 12-hour clock. The hour is still passed in 0 to 23.
    TimePickerDialog timePickerDialog =
        new TimePickerDialog(
            getActivity(),
            R.style.TimePickerStyle,
            listener != null ? listener : (OnTimeSetListener) getTargetFragment(),
            hour,
            minute,
            false);
    // Clears any title the picker would show above the clock.
    timePickerDialog.setTitle(null);
    return timePickerDialog;
  }
}

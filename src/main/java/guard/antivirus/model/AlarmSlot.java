package guard.antivirus.model;

/**
 * Has no setters, so values stay as passed to the constructor unless code in this package writes
 * the fields directly.
 */
public class AlarmSlot {
    int hours;
    int minutes;
    int daysMask;
    int snoozeMinutes;
    int ringtoneId;

    public AlarmSlot(int hours, int minutes, int daysMask, int snoozeMinutes, int ringtoneId) {
        this.hours = hours;
        this.minutes = minutes;
        this.daysMask = daysMask;
        this.snoozeMinutes = snoozeMinutes;
        this.ringtoneId = ringtoneId;
    }

    public int getHours() {
        return hours;
    }

    public int getRingtoneId() {
        return ringtoneId;
    }

    public int getDaysMask() {
        return daysMask;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public int getMinutes() {
        return minutes;
    }
}

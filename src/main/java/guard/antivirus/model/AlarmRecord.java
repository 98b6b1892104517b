package guard.antivirus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Alarm state that can be passed between Android components as a Parcel. note can only be set and
 * is carried through the parcel, with no getter.
 */
public class AlarmRecord implements Parcelable{
    private long createdAt;
    private int volume;
    private int hour;
    private int minute;
    private int snoozeMinutes;
    private String title;
    private long triggeredAt;
    private int repeatCount;
    private boolean vibrate;
    private boolean enabled;
    private String label;
    private String note;

    public AlarmRecord() {
    }

    public String getLabel() {
        return label;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getTriggeredAt() {
        return triggeredAt;
    }

    public String getTitle() {
        return title;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public int getHour() {
        return hour;
    }

    public int getVolume() {
        return volume;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setTriggeredAt(long triggeredAt) {
        this.triggeredAt = triggeredAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in AlarmRecord(Parcel) exactly. Adding,
     * removing or reordering a field on one side only shifts every later read. Booleans travel as
     * one byte each: 1 for true, 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createdAt);
        dest.writeInt(this.volume);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.snoozeMinutes);
        dest.writeString(this.title);
        dest.writeLong(this.triggeredAt);
        dest.writeInt(this.repeatCount);
        dest.writeByte(this.vibrate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.label);
        dest.writeString(this.note);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Any nonzero byte counts as true.
     */
    protected AlarmRecord(Parcel in) {
        this.createdAt = in.readLong();
        this.volume = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.snoozeMinutes = in.readInt();
        this.title = in.readString();
        this.triggeredAt = in.readLong();
        this.repeatCount = in.readInt();
        this.vibrate = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
        this.label = in.readString();
        this.note = in.readString();
    }

    /**
     * Android's Parcelable contract requires this public static field named CREATOR.
     */
    public static final Creator<AlarmRecord> CREATOR = new Creator<AlarmRecord>() {
        @Override
        public AlarmRecord createFromParcel(Parcel source) {
            return new AlarmRecord(source);
        }

        @Override
        public AlarmRecord[] newArray(int size) {
            return new AlarmRecord[size];
        }
    };
}

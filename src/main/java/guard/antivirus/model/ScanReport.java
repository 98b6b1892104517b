/*
 * Holds one scan report's counts, path, duration and timestamps, and moves it between Android
 * components as a Parcel. writeToParcel and the Parcel constructor are the two halves of one
 * format, and CREATOR is how Android rebuilds a report from that format. The plain setters fill a
 * report after the no-argument constructor, with no checks between the threat counts.
 */
package guard.antivirus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scan report, a row of the reports table, that can be passed between Android components as a
 * Parcel. updatedAt can only be set and is carried through the parcel, with no getter.
 */
public class ScanReport implements Parcelable{
    private long id;
    private int threatsFound;
    private int threatsDeleted;
    private int threatsIgnored;
    private int scanType;
    private String scanPath;
    private long scanDuration;
    private int fileCount;
    private boolean checked;
    private boolean deleted;
    private String createdAt;
    private String updatedAt;

    public ScanReport() {
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getFileCount() {
        return fileCount;
    }

    public long getId() {
        return id;
    }

    public long getScanDuration() {
        return scanDuration;
    }

    public String getScanPath() {
        return scanPath;
    }

    public int getScanType() {
        return scanType;
    }

    public int getThreatsDeleted() {
        return threatsDeleted;
    }

    public int getThreatsFound() {
        return threatsFound;
    }

    public int getThreatsIgnored() {
        return threatsIgnored;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    public void setScanPath(String scanPath) {
        this.scanPath = scanPath;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setThreatsDeleted(int threatsDeleted) {
        this.threatsDeleted = threatsDeleted;
    }

    public void setThreatsFound(int threatsFound) {
        this.threatsFound = threatsFound;
    }

    public void setThreatsIgnored(int threatsIgnored) {
        this.threatsIgnored = threatsIgnored;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in ScanReport(Parcel) exactly. Adding,
     * removing or reordering a field on one side only shifts every later read. Booleans travel as
     * one byte each: 1 for true, 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.threatsFound);
        dest.writeInt(this.threatsDeleted);
        dest.writeInt(this.threatsIgnored);
        dest.writeInt(this.scanType);
        // writeString accepts null, so a report with no path or timestamps still parcels, and
        // readString gives the null back.
        dest.writeString(this.scanPath);
        dest.writeLong(this.scanDuration);
        dest.writeInt(this.fileCount);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Any nonzero byte counts as true.
     */
    protected ScanReport(Parcel in) {
        // Reading in a different order or past the written data gives wrong values without any
        // error, so this sequence is the only definition of the format on the read side.
        this.id = in.readLong();
        this.threatsFound = in.readInt();
        this.threatsDeleted = in.readInt();
        this.threatsIgnored = in.readInt();
        this.scanType = in.readInt();
        this.scanPath = in.readString();
        this.scanDuration = in.readLong();
        this.fileCount = in.readInt();
        this.checked = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
    }

    /**
     * Android's Parcelable contract requires this public static field named CREATOR.
     */
    public static final Creator<ScanReport> CREATOR = new Creator<ScanReport>() {
        @Override
        public ScanReport createFromParcel(Parcel source) {
            // Each call builds a new report starting at the parcel's current read position.
            return new ScanReport(source);
        }

        @Override
        public ScanReport[] newArray(int size) {
            // Every element of the new array starts as null.
            return new ScanReport[size];
        }
    };
}

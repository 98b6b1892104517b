package engine.api;

/**
 * Stand-in for the scan engine library, which is not served here: one detection returned by
 * {@link ScanEngine#scan(java.io.File)}.
 */
public final class Detection {

    /** The malware name from the definitions. */
    public final String name;
    /** Null when the file itself matched, else the path of the matching entry in the archive. */
    public final String entry;

    public Detection(String name, String entry) {
        this.name = name;
        this.entry = entry;
    }
}

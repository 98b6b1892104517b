/*
 * Carries a finished scan's threat count, progress, last file and scanned count in a type that
 * signals completion.
 */
package guard.antivirus.measurement;

/**
 * Adds nothing to Measurement; the subclass exists only so the type can be told apart.
 */
public class CompletedMeasurement extends Measurement {

    public CompletedMeasurement(int threatCount, float progress, String currentFile, int scannedCount) {
        super(threatCount, progress, currentFile, scannedCount);
    }
}

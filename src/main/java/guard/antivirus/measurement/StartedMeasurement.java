/*
 * Signals the start of a scan with an empty Measurement whose counts are zero.
 */
package guard.antivirus.measurement;

/**
 * Keeps every inherited default: threatCount 0, progress 0f, currentFile null, scannedCount 0.
 */
public class StartedMeasurement extends Measurement {

    public StartedMeasurement() {
        super();
    }
}

package guard.antivirus.measurement;

/**
 * Keeps every inherited default: level 0, weight 0f, label null, count 0.
 */
public class EmptyMeasurement extends Measurement {

    public EmptyMeasurement() {
        super();
    }
}

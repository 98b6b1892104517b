package guard.antivirus.measurement;

/**
 * Adds nothing to Measurement; the subclass exists only so the type can be told apart.
 */
public class CountedMeasurement extends Measurement {

    public CountedMeasurement(int level, float weight, String label, int count) {
        super(level, weight, label, count);
    }
}

package guard.antivirus.measurement;

/**
 * Adds nothing to Measurement; the subclass exists only so the type can be told apart.
 */
public class ScoredMeasurement extends Measurement {

    public ScoredMeasurement(int level, float weight, String label, int count) {
        super(level, weight, label, count);
    }
}

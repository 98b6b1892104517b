/*
 * Carries the installed-app counts per risk band as a snapshot built in one constructor call.
 */
package guard.antivirus.model;

/**
 * How many installed apps there are in all and in each risk band. Has no setters, so values stay as passed to the constructor unless code in this package writes
 * the fields directly.
 */
public class RiskCounts {
    int total;
    int safe;
    int lowRisk;
    int mediumRisk;
    int highRisk;

    /**
     * Nothing ties total to the sum of the four bands; the constructor stores the values exactly
     * as given.
     */
    public RiskCounts(int total, int safe, int lowRisk, int mediumRisk, int highRisk) {
        this.total = total;
        this.safe = safe;
        this.lowRisk = lowRisk;
        this.mediumRisk = mediumRisk;
        this.highRisk = highRisk;
    }

    public int getTotal() {
        return total;
    }

    public int getHighRisk() {
        return highRisk;
    }

    public int getLowRisk() {
        return lowRisk;
    }

    public int getMediumRisk() {
        return mediumRisk;
    }

    public int getSafe() {
        return safe;
    }
}

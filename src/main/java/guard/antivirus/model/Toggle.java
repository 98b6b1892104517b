/*
 * Holds a single on/off flag, which starts as false.
 */
package guard.antivirus.model;

public class Toggle {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

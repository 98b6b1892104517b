/*
 * Gson fills this read-only record from the JSON keys activation_type, a string, and lasts, an
 * integer exposed as getDuration.
 */
package guard.antivirus.model;

import com.google.gson.annotations.SerializedName;

public class ActivationInfo {
    @SerializedName("activation_type")
    String activationType;

    @SerializedName("lasts")
    int duration;

    public String getActivationType() {
        return activationType;
    }

    public int getDuration() {
        return duration;
    }
}

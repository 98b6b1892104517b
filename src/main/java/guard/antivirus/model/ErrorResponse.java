/*
 * Gson maps a JSON error body onto this: the "error" string and the "lasts_months" integer, which
 * stay null and 0 when absent.
 */
package guard.antivirus.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName(value = "error")
    String error;
    @SerializedName(value = "lasts_months")
    int lastsMonths;

    public String getError() {
        return error;
    }

    public int getLastsMonths() {
        return lastsMonths;
    }
}

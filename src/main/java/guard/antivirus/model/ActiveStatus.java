/*
 * Gson fills the integer isactive flag, which getActive returns.
 */
package guard.antivirus.model;

import com.google.gson.annotations.SerializedName;

public class ActiveStatus {
    @SerializedName("isactive")
    int Active;

    public int getActive() {
        return Active;
    }
}

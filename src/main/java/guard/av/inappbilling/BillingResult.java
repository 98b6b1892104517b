package guard.av.inappbilling;

/**
 * The outcome of a billing request: a response code and a message describing it.
 */
public class BillingResult {

    // Kept with the message; nothing reads the code yet.
    private final int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

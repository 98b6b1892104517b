/*
 * Immutable holder of a billing request's message text, set once in the constructor and read
 * through getMessage.
 */
package guard.av.inappbilling;

/**
 * The outcome of a billing request: the message describing its response code.
 */
public class BillingResult {

    private final String message;

    public BillingResult(int responseCode, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

package guard.av.inappbilling;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated BillingResult (an error).
 * To get the billing result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception
{
    /**
     * Always taken from the constructor argument; every constructor ends in the one that sets it.
     */
    BillingResult result;

    /**
     * Creates an exception given a BillingResult
     */
    public IabException(BillingResult result)
    {
        // The cast selects the (BillingResult, Exception) overload and leaves the cause null.
        this(result, (Exception) null);
    }

    /** Returns the BillingResult that caused this exception to be thrown. */
    public BillingResult getResult() { return result; }

    /**
     * Creates an exception given a response code and a message describing
     * the error.
     */
    public IabException(int responseCode, String message)
    {
        this(new BillingResult(responseCode, message));
    }

    /**
     * Creates an exception given a BillingResult and an underlying cause.
     */
    public IabException(BillingResult result, Exception cause)
    {
        // The message is read from the result, so a null result throws NullPointerException here.
        super(result.getMessage(), cause);
        this.result = result;
    }

    /**
     * Creates an exception given a response code, message and an underlying cause.
     */
    public IabException(int responseCode, String message, Exception cause)
    {
        this(new BillingResult(responseCode, message), cause);
    }
}

/*
 * Single callback with no arguments and no result, run to perform one action.
 */
package guard.antivirus;

public interface ActionCallback {
    void run();
}

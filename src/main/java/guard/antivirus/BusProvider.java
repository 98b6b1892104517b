/*
 * One Otto event bus shared across the app; ThreadEnforcer.ANY lets events be posted from any
 * thread.
 */
package guard.antivirus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    public static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static void post(Object event) {
        bus.post(event);
    }
}

/*
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
package guard.av.utilities;

import android.content.res.Resources;

/**
 * Unit conversion that needs no Context; it reads the density of the system resources.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Density-independent pixels to pixels, rounded, e.g. 150 dp gives 450 px at density 3.
     */
    public static int dpToPx(int dp) {
        // Math.round gives the nearest whole pixel, e.g. 1 dp at density 2.625 is 2.625, which
        // rounds to 3 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

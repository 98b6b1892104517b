/*
 * Builds, when the class loads, a set of this app's own package name plus two fixed names, so the
 * application context must already be available.
 */
package guard.av.scan;

import guard.antivirus.AVApplication;

import java.util.Arrays;
import java.util.HashSet;

public class TrustedPackages {

    public static HashSet<String> trustedPackages = new HashSet<>(Arrays.asList
            (AVApplication.getAppContext().getPackageName(), "mobileshield.antivirus", "shieldsoftdev.litecleaner"));
}

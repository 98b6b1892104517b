/*
 * Keeps a static set of package names, built once when the class loads, so callers can test a
 * package name with a hash lookup.
 */
package guard.av.scan;

import java.util.Arrays;
import java.util.HashSet;

public class MessagingAppPackages {

    public static HashSet<String> messagingApps = new HashSet<>(
            Arrays.asList("com.viber.voip", "com.whatsapp",
                    "com.skype.raider", "com.facebook.orca",
                    "com.facebook.katana", "com.facebook.lite", "com.instagram.android",
                    "org.mozilla.firefox", "com.linkedin.android", "com.twitter.android"));
}

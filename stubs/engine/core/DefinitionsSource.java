package engine.core;

/**
 * Stand-in for the scan engine's definitions download, which is not served here: the published
 * definitions are held in this class, so an update installs them without any network.
 *
 * <p>Text format, one entry a line: {@code version <v>}, then signatures as
 * {@code md5 <32 hex digits> <malware name>} (hash of the whole content) or
 * {@code hex <byte pattern in hex> <malware name>} (bytes found anywhere in the content).
 * Blank lines and lines starting with {@code #} are ignored. Apart from the two EICAR test-file
 * signatures, the entries are made up.
 */
final class DefinitionsSource {

    static final String VERSION = "2026.12.15";

    static final String TEXT = ""
            + "# Security stand-in definitions\n"
            + "version " + VERSION + "\n"
            + "md5 44d88612fea8a8f36de82e1278abb02f EICAR-Test-File\n"
            // "EICAR-STANDARD-ANTIVIRUS-TEST-FILE"
            + "hex 45494341522d5354414e444152442d414e544956495255532d544553542d46494c45"
            + " EICAR-Test-File\n"
            + "md5 3f9a6c1e0b7d4e52a8c1f09d6e2b7a44 Android.Trojan.FakeInst.A\n"
            + "md5 b71e04d9c2a35f8e6d1c90a4f37e2b58 Android.Spyware.SmsSpy.B\n"
            // "xX_SMS_REAPER_PAYLOAD_Xx"
            + "hex 78585f534d535f5245415045525f5041594c4f41445f5878 Android.Trojan.SmsReaper\n"
            // "Lcom/droidlock/ransom/LockerActivity;"
            + "hex 4c636f6d2f64726f69646c6f636b2f72616e736f6d2f4c6f636b657241637469766974793b"
            + " Android.Ransom.DroidLock\n"
            // "premium-sms-autosend://init"
            + "hex 7072656d69756d2d736d732d6175746f73656e643a2f2f696e6974"
            + " Android.Trojan.PremiumDialer\n";

    private DefinitionsSource() {
    }
}

package engine.core;

/**
 * Stand-in for the scan engine's definitions download, which is not served here: the published
 * definitions are held in this class, so an update installs them without any network.
 *
 * <p>Text format, one entry a line: {@code version <v>}, then signatures as
 * {@code md5 <32 hex digits> <malware name>} (hash of the whole content) or
 * {@code hex <byte pattern in hex> <malware name>} (bytes found anywhere in the content).
 * Blank lines and lines starting with {@code #} are ignored. The two signatures are those of the
 * EICAR test file.
 */
final class DefinitionsSource {

    static final String VERSION = "2026.12.15";

    static final String TEXT = ""
            + "# Security stand-in definitions\n"
            + "version " + VERSION + "\n"
            + "md5 44d88612fea8a8f36de82e1278abb02f EICAR-Test-File\n"
            // "EICAR-STANDARD-ANTIVIRUS-TEST-FILE"
            + "hex 45494341522d5354414e444152442d414e544956495255532d544553542d46494c45"
            + " EICAR-Test-File\n";

    private DefinitionsSource() {
    }
}

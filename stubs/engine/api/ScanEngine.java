package engine.api;

import android.content.Context;

import engine.core.Engine;

import java.io.File;

/**
 * Stand-in for the scan engine library, which is not served here: the scanning facade. It shares
 * one engine ({@link Engine}) with {@code engine.core.EngineManager} and
 * {@code engine.core.DefinitionsManager}.
 */
public final class ScanEngine {

    private static final ScanEngine INSTANCE = new ScanEngine();

    private ScanEngine() {
    }

    public static ScanEngine getInstance() {
        return INSTANCE;
    }

    /** Remembers the application context and loads the installed definitions, if any. */
    public void prepare(Context ctx) {
        Engine.get().load(ctx);
    }

    /**
     * Installs the published definitions into the app's storage. The listener's onComplete is
     * called exactly once, on this thread: with null on success, with an IllegalStateException
     * when no context is known yet (call {@link #prepare} first), or with the I/O error.
     */
    public void update(final UpdateListener listener) {
        listener.onComplete(Engine.get().install(new Engine.Progress() {
            @Override
            public void onEntry(String name, int current, int total) {
                listener.onProgress(name, current, total);
            }
        }));
    }

    /** True when installed definitions exist and parse. */
    public boolean isDatabaseAvailable(Context ctx) {
        return Engine.get().isInstalled(ctx);
    }

    /**
     * Scans the file's bytes and, for a zip/jar/APK, each entry (not nested archives) against
     * the definitions, loading them from storage first if needed (or if an update installed
     * newer ones since). Safe to call from one scanning thread while updates run.
     *
     * @return null when clean or unreadable, else the first match
     * @throws IllegalStateException when no context is known or no definitions are installed
     */
    public Detection scan(File file) {
        return Engine.get().scan(file);
    }
}

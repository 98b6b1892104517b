package engine.core;

import android.content.Context;

/**
 * Stand-in for the scan engine library, which is not served here: the engine facade used by the
 * home screen and the background update jobs. It shares one {@link Engine} with
 * {@code engine.api.ScanEngine} and {@link DefinitionsManager}.
 */
public final class EngineManager {

    private static final EngineManager INSTANCE = new EngineManager();

    private EngineManager() {
    }

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the published definitions into the app's storage. onFinished is called exactly
     * once, on this thread: null on success, an IllegalStateException when no context is known
     * yet, or the I/O error.
     */
    public void update(final UpdateListener listener) {
        listener.onFinished(Engine.get().install(new Engine.Progress() {
            @Override
            public void onEntry(String name, int current, int total) {
                listener.onProgress(name, current, total);
            }
        }));
    }

    /** Remembers the application context and loads the installed definitions, if any. */
    public void initialize(Context ctx) {
        Engine.get().load(ctx);
    }
}

package engine.core;

import android.content.Context;

import java.util.Date;

/**
 * Stand-in for the scan engine library, which is not served here: the definitions facade used by
 * the Update screen. It shares one {@link Engine} with {@code engine.api.ScanEngine} and
 * {@link EngineManager}. The getters describe the set loaded in memory.
 */
public final class DefinitionsManager {

    private static final DefinitionsManager INSTANCE = new DefinitionsManager();

    private DefinitionsManager() {
    }

    public static DefinitionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the published definitions into the app's storage. onFinished is called exactly
     * once, on this thread: null on success, an IllegalStateException when no context is known
     * yet, or the I/O error.
     */
    public void updateDefinitions(final DefinitionsListener listener) {
        listener.onFinished(Engine.get().install(new Engine.Progress() {
            @Override
            public void onEntry(String name, int current, int total) {
                listener.onProgress(name, total, current);
            }
        }));
    }

    /** Remembers the application context and loads the installed definitions, if any. */
    public void loadDefinitions(Context ctx) {
        Engine.get().load(ctx);
    }

    /** Number of loaded signatures; 0 before a successful load. */
    public int getDefinitionCount() {
        return Engine.get().count();
    }

    /** Version of the loaded definitions, e.g. "2026.12.15"; null before a successful load. */
    public String getStatus() {
        return Engine.get().version();
    }

    /** When the loaded definitions were installed; null before a successful load. */
    public Date getLastUpdateDate() {
        return Engine.get().installDate();
    }
}

package guard.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import guard.av.main.MainFragment;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * Robolectric as the app's host: starts the stand-in licence and store server, points the app's
 * settings at it, and starts MainActivity through to the main screen.
 */
public final class AppHost {

    private static StandInServer server;

    private AppHost() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        return server;
    }

    /**
     * Points the app at the stand-in server; done before the app makes its first request.
     */
    public static void useStandInServer(Context context) {
        context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit()
                .putString("server_url", server().getLicenceBaseUrl())
                .putString("store_url", server().getStoreUrl())
                .commit();
    }

    /**
     * Runs the main looper, letting background threads work, until the condition holds.
     */
    public static void runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts the app as the launcher does and waits until the main screen shows.
     */
    public static MainActivity start() throws Exception {
        useStandInServer(AVApplication.getInstance());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<BaseFragment> stack = activity.getNavigator().fragmentStack;
                return !stack.isEmpty() && stack.get(stack.size() - 1) instanceof MainFragment
                        && stack.get(stack.size() - 1).isResumed();
            }
        }, 20000);
        return activity;
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

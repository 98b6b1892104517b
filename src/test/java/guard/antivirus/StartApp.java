/*
 * A single Robolectric test used as a runner. It starts the app with AppHost.start and prints
 * every visible text of the main screen, and of a dialog on top of it if one is showing. It then
 * draws the window's decor view into a bitmap and writes it out as a PNG. The native graphics mode
 * makes that drawing produce real pixels.
 */
package guard.antivirus;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app with Robolectric as its host up to the main screen, prints what the
 * screen shows and saves a screenshot as target/start-screen.png. Run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.start();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Main screen shows:");
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // The latest dialog may already have been dismissed, so it is printed only while it is
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("On top of it, a dialog shows:");
            for (String text : AppHost.visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        // The bitmap matches the decor view's laid-out size, and ARGB_8888 keeps transparency.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect. The path is relative to the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

/*
 * Runs the real start-up under Robolectric in native graphics mode, lets two seconds of
 * main-looper time pass, then draws the window's decor view into an ARGB_8888 bitmap and writes it
 * as a PNG.
 */
package mobi.ixlarel.my4d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does, with Robolectric as its host: DrawApplication from the
 * manifest, then MainActivity, with the Firestore stand-in reading the file named by
 * -Dfirestore.data (stubs/draws.json by default). It lets the page load, then saves a PNG of the
 * screen to -Dscreenshot (target/app-start.png by default) and prints its path. Run with the
 * README's start command; the test suite does not include it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        if (System.getProperty("firestore.data") == null) {
            // The default file is used only when no data file was passed on the command line.
            System.setProperty("firestore.data", "stubs/draws.json");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int frame = 0; frame < 20; frame++) {
            // Twenty steps of 100 ms advance the clock by two seconds in all, so delayed loads and
            // animations posted during start-up get to run before the capture.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup's layout, which follows the screen
        // qualifiers in @Config.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/app-start.png"));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

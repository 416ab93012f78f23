/*
 * Starts both servers on ports the system picks and publishes their hosts as system properties
 * before any activity is built, then resolves the launcher activity and starts it. start() lets
 * each screen run until it has started another or about 40 rounds of looper time have passed, and
 * nextScreen follows a start only when the screen that made it is finishing. The last screen's
 * decor view is drawn into a bitmap and written as PNG, and the finally block stops both servers
 * even when a step fails.
 */
package tw.evvedor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.backend.BackendServer;
import standin.backend.P2PCloudServer;

/**
 * Not a test of a job: the README's run command. Starts the app from its launcher entry with the
 * real PKApplication and the backend replacement, follows the screens it opens by itself, and saves
 * the one it shows as target/screenshots/launch.png. Run it alone with -Dtest=LaunchScreenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreenshot {

    @Test
    public void launchAndSaveTheScreen() throws Exception {
        // Port 0 lets the system choose a free port, read back through getPort for the property.
        BackendServer backend = BackendServer.start(0);
        System.setProperty("backend.host", "http://localhost:" + backend.getPort() + "/");
        P2PCloudServer cloud = P2PCloudServer.start(0);
        System.setProperty("p2p.cloud.host", "http://localhost:" + cloud.getPort() + "/");
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Takes the first launcher match; a manifest without a launcher entry fails here with
            // an index error.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            // Makes the intent explicit, because start() reads the activity class from its
            // component.
            launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

            Activity shown = start(launch);
            Intent next;
            // Follow the screens the app opens by itself (splash to login, for a first start).
            while ((next = nextScreen(shown)) != null) {
                shown = start(next);
            }

            View root = shown.getWindow().getDecorView();
            // The size comes from the layout done by setup().visible(); a zero width or height
            // would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The screenshot.dir property overrides the default folder.
            File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), "launch.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // compress returns false when it cannot write, and the test then fails; PNG
                // ignores the quality of 100.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
            }
            System.out.println("Screen of " + shown.getClass().getSimpleName() + " saved to " + out.getAbsolutePath());
        } finally {
            backend.stop();
            cloud.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Up to 40 rounds of 50 ms of looper time, each with a 10 ms real sleep, so about two
        // seconds of app time; peek leaves the start in the queue for nextScreen.
        for (int i = 0; i < 40 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNotNull(activity);
        return activity;
    }

    /** The app screen the activity started and left for, if any. */
    private static Intent nextScreen(Activity activity) {
        Intent next;
        // Drains the queued starts; starts without a component are skipped.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // A screen that opens another but stays open returns null after the drain, so it
            // becomes the screen that is saved.
            if (next.getComponent() != null && activity.isFinishing()) {
                return next;
            }
        }
        return null;
    }
}

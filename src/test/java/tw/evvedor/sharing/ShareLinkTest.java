/*
 * Checks that a share link opened on another account's phone brings the shared gate into that
 * account. openLink signs the account in with auto-login on, closes the app, and resolves a
 * browser-style view intent through the package manager, which must lead to SplashActivity. It
 * then builds MainActivity from whatever the splash starts. One test creates a real share on the
 * backend and checks that both the app and the backend's share records show the recipient. The
 * other opens a link with an empty hash list and expects the shared-device page with no devices
 * added.
 */
package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.evvedor.FragmentSharedDeviceHome;
import tw.evvedor.MainActivity;
import tw.evvedor.SplashActivity;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;

/** A share link that an owner handed on, opened on the phone of the account that is to get the gate. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest extends LoggedInTest {

    /** The account logged in on this phone before with auto-login on; the app is closed, and Android starts it from the link. */
    private static MainActivity openLink(String account, String link) throws Exception {
        logIn(account);
        // With the flag saved after login, the splash signs the account in again on its own.
        SharedPreferencesDatabase.getInstance().saveAutoLoginFlag(true);
        closeScreens();
        // A VIEW intent in the BROWSABLE category, as a browser sends for a tapped link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the manifest's intent filters, so this checks that the link
        // itself reaches the splash screen.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(SplashActivity.class.getName(), target.name);
        SplashActivity splash = keep(Robolectric.buildActivity(SplashActivity.class, view.setClassName(target.packageName, target.name)).setup());
        // Drops activities started before, so the one seen next is the splash's.
        shadowOf(splash).clearNextStartedActivities();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The main screen is built from the intent that the splash started, carrying whatever the
        // link passed on.
        return keep(Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup());
    }

    @Test
    public void theLinksGateJoinsTheDevicesOfTheAccountThatOpensIt() throws Exception {
        String owner = register();
        String named = register();
        String recipient = register();
        String uuid = addGate(owner);
        // The share names one account; its link goes to whoever the owner sends it.
        String shared = call("POST", "shares", token(owner), "{\"share_info\":\"" + named + "\",\"uuid\":{\"" + uuid + "\":[2,\"1\",\"1\"]}}");
        // The backend's answer carries the link to hand on in its dynamic_link field.
        String link = JsonParser.parseString(shared).getAsJsonObject().get("dynamic_link").getAsString();

        // Done before the app opens from the link.
        cacheProposal(uuid);
        MainActivity main = openLink(recipient, link);
        idleUntil(() -> top(main) instanceof FragmentSharedDeviceHome);
        idleUntil(() -> gate(uuid) != null && gate(uuid).isSharedDevice());
        // The backend must record the recipient, not only the account that the share named.
        assertTrue(get("shares/to", owner).contains(recipient));
    }

    @Test
    public void aLinkWithAnEmptyHashListStillOpensMainAndAddsNothing() throws Exception {
        String recipient = register();

        // The link uses the backend replacement's own port, and its encoded query holds an empty
        // hash list.
        MainActivity main = openLink(recipient, "http://localhost:" + backend.getPort() + "/sharedevice?token%3D%5B%5D");
        idleUntil(() -> top(main) instanceof FragmentSharedDeviceHome);
        // The recipient's device list must show no shared devices.
        assertTrue(get("devices", recipient).contains("\"share_devices\":[]"));
    }
}

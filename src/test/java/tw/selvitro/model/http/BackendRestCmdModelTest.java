/*
 * setUp starts a BackendServer, registers alice and follows the verification link in her last
 * mail, so each test begins with a verified account and no stored tokens. Each enqueue call
 * returns whether the request was queued and later hands its event to a callback; await idles the
 * main looper until that callback has stored the event. Refresh reads the stored user from the
 * SharedPreferencesDatabase and writes the new tokens back there.
 */
package tw.selvitro.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendServer;
import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.SharedPreferencesDatabase;

/**
 * The token rules that login and start-up rest on, through BackendDatabase's agent against the
 * backend stand-in on an ephemeral port. A plain Application keeps the app's own start out of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendRestCmdModelTest {
    /**
     * The same app-type index is passed to registration, login and refresh.
     */
    private static final int APP_TYPE_INDEX = 1;

    private BackendServer server;
    private BackendDatabase backendDatabase;
    private SharedPreferencesDatabase sharedPreferencesDatabase;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // No trailing slash, as a setting may give it.
        backendDatabase = new BackendDatabase("http://localhost:" + server.getPort(), false);
        Context context = RuntimeEnvironment.getApplication();
        sharedPreferencesDatabase = new SharedPreferencesDatabase(context.getSharedPreferences("test", Context.MODE_PRIVATE),
                context.getSharedPreferences("test_saved", Context.MODE_PRIVATE));

        AtomicReference<BackendRestCmdModel.RequestRegistrationCallbackEvent> registered = new AtomicReference<>();
        // The 201 reply is awaited before the mail is read, so the link is looked up only after
        // the registration has finished.
        assertTrue(BackendRestCmdModel.enqueueCmdRequestRegistration(backendDatabase, sharedPreferencesDatabase, APP_TYPE_INDEX,
                "alice", "alice@example.com", "secret1", registered::set));
        assertEquals(201, await(registered).getResponse().code());
        // The account is verified as its owner does it: by following its mail's link.
        assertEquals(200, ((HttpURLConnection) new URL(server.lastMail("alice@example.com")).openConnection()).getResponseCode());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 5 ms for up to ten seconds, idling the main looper so that callbacks posted
     * there can run. It fails with "no reply in time" if no event was stored.
     */
    private static <E> E await(AtomicReference<E> reference) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (reference.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNotNull("no reply in time", reference.get());
        return reference.get();
    }

    private BackendRestCmdModel.RefreshTokenCallbackEvent askToken(String password) throws InterruptedException {
        AtomicReference<BackendRestCmdModel.RefreshTokenCallbackEvent> reply = new AtomicReference<>();
        // Asks for a token for alice with the given password and blocks until the callback has
        // delivered the event.
        assertTrue(BackendRestCmdModel.enqueueCmdAskToken(backendDatabase, APP_TYPE_INDEX, "alice", password, null, null, reply::set));
        return await(reply);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheDecodedErrorBody() throws Exception {
        BackendRestCmdModel.RefreshTokenCallbackEvent refused = askToken("wrong");
        assertEquals(400, refused.getResponse().code());
        // On an error status the typed body is null and the decoded error is in
        // getErrorResponseBody; checkHttpCmdResponse is expected to reject such an event.
        assertNull(refused.getResponse().body());
        assertEquals(-1002, refused.getErrorResponseBody().getErrorCode());
        assertFalse(HttpURLConnectionModel.checkHttpCmdResponse(refused));

        BackendRestCmdModel.RefreshTokenCallbackEvent granted = askToken("secret1");
        // The same call with the right password succeeds, which shows the first refusal came from
        // the password alone.
        assertTrue(HttpURLConnectionModel.checkHttpCmdResponse(granted));
        assertNull(granted.getErrorResponseBody());
        assertNotNull(granted.getResponse().body().getAccessToken());
    }

    @Test
    public void refreshStoresNewTokensAndTheOldRefreshTokenIsRefused() throws Exception {
        BackendRestCmdModel.RefreshTokenCallbackEvent granted = askToken("secret1");
        String oldAccessToken = granted.getResponse().body().getAccessToken();
        String oldRefreshToken = granted.getResponse().body().getRefreshToken();
        // Refresh reads the user from this database, so the granted tokens have to be stored
        // first.
        sharedPreferencesDatabase.setWithSaveUserInfo(new PKUser(oldAccessToken, oldRefreshToken, 0L, 1, "alice@example.com", "alice", 0));

        AtomicReference<BackendRestCmdModel.RefreshTokenCallbackEvent> refreshed = new AtomicReference<>();
        assertTrue(BackendRestCmdModel.enqueueCmdRefreshToken(backendDatabase, sharedPreferencesDatabase, APP_TYPE_INDEX, null, null, refreshed::set));
        assertEquals(200, await(refreshed).getResponse().code());
        PKUser user = sharedPreferencesDatabase.getWithLoadUserInfo();
        assertNotEquals(oldAccessToken, user.getAccessToken());
        assertNotEquals(oldRefreshToken, user.getRefreshToken());
        // Besides the new tokens, the refresh stores a positive token update time in the saved
        // user.
        assertTrue(user.getLatestUpdateAccessTokenTimeMs() > 0);

        // A spent refresh token is refused with 403, which logs the user out at start-up.
        sharedPreferencesDatabase.setWithSaveUserInfo(new PKUser(user.getAccessToken(), oldRefreshToken, 0L, 1, "alice@example.com", "alice", 0));
        // Only the refresh token is rolled back, with the current access token kept, so the 403
        // can only come from reusing the spent refresh token.
        AtomicReference<BackendRestCmdModel.RefreshTokenCallbackEvent> spent = new AtomicReference<>();
        assertTrue(BackendRestCmdModel.enqueueCmdRefreshToken(backendDatabase, sharedPreferencesDatabase, APP_TYPE_INDEX, null, null, spent::set));
        assertEquals(403, await(spent).getResponse().code());
        assertEquals(-1001, spent.get().getErrorResponseBody().getErrorCode());
    }

    @Test
    public void callsForAUserAreNotSentWithoutAStoredToken() {
        // Nothing was saved to sharedPreferencesDatabase in this test, so both calls are expected
        // to return false before any request is queued.
        assertFalse(BackendRestCmdModel.enqueueCmdDeviceList(backendDatabase, sharedPreferencesDatabase, event -> { }));
        assertFalse(BackendRestCmdModel.enqueueCmdRefreshToken(backendDatabase, sharedPreferencesDatabase, APP_TYPE_INDEX, null, null, event -> { }));
    }
}
